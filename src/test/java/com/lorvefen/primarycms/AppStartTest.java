/*
 * Checks three things: the launcher intent resolves to MainActivity, its grid fills with the
 * server's three teachers, and the list is then cached both in the teacher_list flag and in the
 * TeacherDetails table.
 */
package com.lorvefen.primarycms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.MainActivity;
import com.lorvefen.primarycms.Database.DbHelper;

import org.junit.Test;

/** The app's start: its launcher screen, the teacher list, against the stand-in school server. */
public class AppStartTest extends AppTest {

    @Test
    public void launcherIntentShowsTheTeacherListAndCachesIt() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lorvefen.primarycms");
        // Resolving through the package manager tests the manifest's launcher filter, not only
        // that MainActivity can be built.
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        GridView grid = start(MainActivity.class, launcher).findViewById(R.id.gridview);
        // The grid fills only after Volley's reply is delivered on the main looper, which waitFor
        // keeps running.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // getView with a null convertView inflates a fresh row for position 0, and the test reads
        // its name from it.
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.prof_name);
        assertEquals("Anita Rao", name.getText().toString());

        assertEquals("true", app().getSharedPreferences("teacher_list", Context.MODE_PRIVATE).getString("loaded", ""));
        DbHelper db = new DbHelper(app());
        // The cached table must hold the whole reply, including a teacher other than the first.
        assertTrue(db.readFromLocalDatabase("TeacherDetails", db.getReadableDatabase()).contains("Fatima Sheikh"));
    }
}
