/*
 * Robolectric tests of the routine, marks and history screens and of the dashboard alarm. Student
 * lists are cached by opening StudentDetailsActivity online for a class. RecordMarksActivity later
 * builds its rows from that cache, so cacheStudentsOf must run before an upload. An upload hands
 * its JSON to MarksHistoryDetailsActivity, posts it to the server and stores a local record. That
 * record's last backtick-separated field is 0 once the server accepted it and 1 when offline or
 * unanswered, and the history screen turns that flag into its icon.
 */
package com.lorvefen.primarycms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.MarksHistoryDetailsActivity;
import com.lorvefen.primarycms.Activity.MarksHsitoryActivity;
import com.lorvefen.primarycms.Activity.RecordMarksActivity;
import com.lorvefen.primarycms.Activity.RoutineActivity;
import com.lorvefen.primarycms.Activity.StudentAttendance;
import com.lorvefen.primarycms.Activity.StudentDetailsActivity;
import com.lorvefen.primarycms.Activity.TeacherDashboardActivity;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class RoutineMarksTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a class of department 2 for attendance online, which caches its students. */
    private static void cacheStudentsOf(String classId, String sectionId, int size) {
        TeacherUpcomingClassDetails lesson = new TeacherUpcomingClassDetails("08:30", "09:15", "1", "MONDAY", classId,
                "Class " + classId, "2", "Primary", "101", "0", sectionId, "7", "Mathematics", "1", null, "2");
        StudentDetailsActivity details = start(StudentDetailsActivity.class,
                new Intent().putExtra("TeacherUpcomingClass", lesson));
        RecyclerView students = details.findViewById(R.id.list_stu);
        // Waits until the adapter exists and holds exactly size students; the null check comes
        // first because the adapter may not be set yet.
        waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == size);
    }

    private static void cacheStudentsOfClassThree() {
        // Class three is cached with section "1" and has four students.
        cacheStudentsOf("3", "1", 4);
    }

    /** The students cache is keyed by class and department id, which the screen takes as className and sectionName. */
    private static void uploadMarksOfClassThree() {
        // Here sectionName is "2", the department of the cached lesson, not its section "1".
        Intent intent = new Intent().putExtra("className", "3").putExtra("sectionName", "2")
                .putExtra("subjectName", "Mathematics");
        RecordMarksActivity marks = start(RecordMarksActivity.class, intent);
        RecyclerView list = marks.findViewById(R.id.marksList);
        assertEquals("Aarav Sharma", text(row(list, 0), R.id.name));
        ((TextView) row(list, 0).findViewById(R.id.marks)).setText("87");
        ((TextView) row(list, 1).findViewById(R.id.marks)).setText("64");
        // the first row, recycled for the third student, shows no mark and keeps the first one's
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Rebinding the holder of row 0 to position 2 imitates recycling: the field shows "", yet
        // the upload still sends 87 for the first student.
        list.getAdapter().bindViewHolder(first, 2);
        assertEquals("", text(first.itemView, R.id.marks));
        // Called with a null View, as its onClick handler would be.
        marks.uploadMarks(null);
        Intent next = nextStarted();
        assertEquals(MarksHistoryDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("json").contains("\"studentName\":\"Diya Patel\",\"mark\":\"64\""));
        // A student whose mark was never typed is sent as "-1".
        assertTrue(next.getStringExtra("json").contains("\"studentName\":\"Kabir Singh\",\"mark\":\"-1\""));
    }

    @Test
    public void routineGroupsTheCachedTimetableByDayInWeekOrder() {
        dashboard("1");
        DbHelper db = new DbHelper(app());
        // The routine screen is filled from the CurrentTimeTable cache, so it is opened only after
        // the dashboard has written that table.
        waitFor(() -> !db.readFromLocalDatabase("CurrentTimeTable", db.getReadableDatabase()).isEmpty());

        ExpandableListView routine = start(RoutineActivity.class, new Intent()).findViewById(R.id.routine);
        ExpandableListAdapter days = routine.getExpandableListAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < days.getGroupCount(); i++) {
            names.add(days.getGroup(i));
        }
        // All seven days come in week order. Monday has two lessons, and Friday, group 4, has one.
        assertEquals(List.of("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"), names);
        assertEquals(2, days.getChildrenCount(0));
        assertEquals(1, days.getChildrenCount(4));
        // With a null convertView, getChildView inflates a fresh row.
        View friday = days.getChildView(4, 0, true, null, routine);
        // The start time is shown in 12-hour form with AM or PM.
        assertEquals("11:00 AM", text(friday, R.id.start_time));
        assertEquals("Class Five", text(friday, R.id.class_name));
        assertEquals("Mathematics", text(friday, R.id.sec));
        assertEquals("Middle School", text(friday, R.id.department2));
        // Here sec holds the subject name and subject holds "4"; each id is checked against what
        // it displays.
        assertEquals("4", text(friday, R.id.subject));
    }

    @Test
    public void routineWithNothingCachedIsBlank() {
        RoutineActivity routine = start(RoutineActivity.class, new Intent());
        // With nothing cached no adapter is set at all, so the view gives null rather than an
        // empty list.
        assertNull(((ExpandableListView) routine.findViewById(R.id.routine)).getExpandableListAdapter());
        routine.backButtonAction(null);
        assertEquals(TeacherDashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void marksAreUploadedOnlineAndSavedSynced() {
        cacheStudentsOfClassThree();
        uploadMarksOfClassThree();
        // The upload runs in the background, so the test waits for the server to record one
        // document.
        waitFor(() -> server.marks().size() == 1);
        assertTrue(server.marks().get(0).contains("\"studentName\":\"Aarav Sharma\",\"mark\":\"87\""));
        DbHelper db = new DbHelper(app());
        waitFor(() -> db.readAllMarksResponse().size() == 1);
        // The record ends with class "3", sectionName "2", the subject, and 0 for synced.
        assertTrue(db.readAllMarksResponse().get(0).endsWith("`3`2`Mathematics`0"));
    }

    @Test
    public void marksOfflineOrUnansweredAreSavedUnsynced() {
        cacheStudentsOfClassThree();
        // Offline, nothing reaches the server and the record is stored with 1 at once, with no
        // wait.
        offline();
        uploadMarksOfClassThree();
        assertEquals(0, server.marks().size());
        DbHelper db = new DbHelper(app());
        assertTrue(db.readAllMarksResponse().get(0).endsWith("`3`2`Mathematics`1"));

        online();
        // With the network up but the server stopped, the failed attempt also stores 1, but only
        // after a wait, since it runs asynchronously.
        server.stop();
        uploadMarksOfClassThree();
        waitFor(() -> db.readAllMarksResponse().size() == 2);
        assertTrue(db.readAllMarksResponse().get(1).endsWith("`3`2`Mathematics`1"));
    }

    @Test
    public void everyClassOpenedOnlineIsCachedForItsMarks() {
        cacheStudentsOfClassThree();
        // Class four, cached second with section "2", must also be listed by the marks screen, not
        // only the first class cached.
        cacheStudentsOf("4", "2", 3);
        Intent intent = new Intent().putExtra("className", "4").putExtra("sectionName", "2")
                .putExtra("subjectName", "Mathematics");
        RecyclerView list = start(RecordMarksActivity.class, intent).findViewById(R.id.marksList);
        assertEquals("Vivaan Gupta", text(row(list, 0), R.id.name));
    }

    @Test
    public void marksHistoryListsEachRecordWithItsSyncIcon() {
        DbHelper db = new DbHelper(app());
        // The arguments are the JSON, class, section and subject, then the flag: 0 for synced and
        // 1 for not.
        db.saveMarksResponse("{}", "3", "1", "Mathematics", 0);
        db.saveMarksResponse("{}", "4", "2", "English", 1);
        RecyclerView list = start(MarksHsitoryActivity.class, new Intent()).findViewById(R.id.recyclerView);

        View synced = row(list, 0);
        assertEquals("3", text(synced, R.id.h_cId));
        assertEquals("1", text(synced, R.id.h_sec));
        assertEquals("Mathematics", text(synced, R.id.h_sub));
        // Flag 0 shows ic_action_name and flag 1 shows ic_action_absent; rows keep insertion
        // order.
        assertEquals(R.drawable.ic_action_name, drawableOf(synced.findViewById(R.id.h_sync)));
        assertEquals("English", text(row(list, 1), R.id.h_sub));
        assertEquals(R.drawable.ic_action_absent, drawableOf(row(list, 1).findViewById(R.id.h_sync)));
    }

    @Test
    public void dashboardWithClassesTodaySetsAWeeklyAlarmThatSaysItIsTicking() throws Exception {
        dashboard("1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The alarm is set once the dashboard has loaded today's classes, so the test waits for
        // it.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // INTERVAL_DAY * 7 is 86,400,000 × 7 = 604,800,000 ms, one week.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(AlarmBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        // send() only posts the broadcast; idling the main looper runs AlarmBroadcast, so its
        // toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarm is ticking", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainScreensOpenTheirLayouts() {
        // Both screens are started with an empty intent and must open without any extras.
        assertTrue(start(StudentAttendance.class, new Intent()).getWindow().getDecorView().isShown());
        assertTrue(start(MarksHistoryDetailsActivity.class, new Intent()).getWindow().getDecorView().isShown());
    }
}
