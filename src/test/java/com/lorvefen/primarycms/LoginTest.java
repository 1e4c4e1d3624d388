/*
 * Robolectric tests of the login path: the teacher list loaded online or from its cache, the sync
 * job scheduled when no cache exists, the first password and PIN setup, PIN checks online and
 * offline, switching teacher, and logout. The helpers build on each other. teacherGrid starts
 * MainActivity and waits for a given number of rows. The next helper taps row 0 and returns the
 * intent that tap started. enterOnPinScreen starts ActivityUserPin from that intent, types into
 * log_pass and presses login_first. Network and server state are switched with offline(), online()
 * and server.stop(), inherited from AppTest.
 */
package com.lorvefen.primarycms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.ActivityUserPin;
import com.lorvefen.primarycms.Activity.MainActivity;
import com.lorvefen.primarycms.Activity.PinSaveActivity;
import com.lorvefen.primarycms.Activity.TeacherDashboardActivity;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.JobScheduler.SyncTeacherList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    /**
     * Compared as an exact string with the login prefs' password after an online login and with
     * the localPassword extra after logout, so both must carry the same value.
     */
    private static final String ANITA_MD5 = "e52d98c459819a11775936d8dfbb7929";

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static GridView teacherGrid(int teachers) {
        GridView grid = start(MainActivity.class, new Intent()).findViewById(R.id.gridview);
        // The adapter is tested for null first because it may still be unset while the list loads.
        // The row count is checked inside this wait condition rather than by an assertion.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == teachers);
        return grid;
    }

    /** Taps the first teacher of the list and returns the intent of the PIN screen it opens. */
    private static Intent pinScreenOfAnita() {
        GridView grid = teacherGrid(3);
        // getView(0, null, grid) builds a fresh row to pass as the clicked view. Position 0 and id
        // 0 pick the first teacher, whose name later tests expect.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The intent is returned, not started, so callers can go offline or change pin_table
        // before the PIN screen opens.
        return nextStarted();
    }

    private static ActivityUserPin enterOnPinScreen(String text) {
        ActivityUserPin pinScreen = start(ActivityUserPin.class, pinScreenOfAnita());
        type(pinScreen, R.id.log_pass, text);
        // With an empty pin_table the typed text is kept as the password. With a saved PIN it is
        // compared with that PIN, as the tests below show.
        pinScreen.findViewById(R.id.login_first).performClick();
        return pinScreen;
    }

    @Test
    public void teacherListComesFromTheCacheOfflineOrWhenTheServerFails() {
        // This first, online load is what fills the cache; without it the offline start below
        // would find nothing, as the next test shows.
        teacherGrid(3);
        offline();
        teacherGrid(3);
        online();
        // online() followed by server.stop() gives a network that is up but a server that does not
        // answer.
        server.stop();
        teacherGrid(3);
    }

    @Test
    public void offlineWithoutCacheAsksForInternetAndSchedulesTheSync() {
        offline();
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals("Connect to internet atleast once", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // getPendingJob returns null when no job 101 is scheduled, so a missing job shows up as a
        // NullPointerException on the next line.
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(101);
        assertEquals(SyncTeacherList.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
    }

    @Test
    public void syncJobCachesTheListForTheNextOfflineStart() {
        SyncTeacherList job = Robolectric.setupService(SyncTeacherList.class);
        // The job is started with null parameters. True means it keeps working in the background,
        // so the test waits until the shadow records jobFinished.
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());
        // No reschedule request means the sync succeeded, after which an offline start must find
        // the three cached teachers.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        offline();
        teacherGrid(3);
    }

    @Test
    public void syncJobAsksAgainWhenTheServerCannotBeReached() {
        server.stop();
        SyncTeacherList job = Robolectric.setupService(SyncTeacherList.class);
        job.onStartJob(null);
        waitFor(() -> shadowOf(job).getIsJobFinished());
        // With the server down the job still finishes, but it asks the scheduler to run it again.
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void firstLoginKeepsThePasswordAndOpensPinSetup() {
        enterOnPinScreen("secret1");
        assertEquals("secret1", prefs("Password").getString("PASS_IN", ""));
        assertEquals(PinSaveActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void equalPinsAreSavedAndLeadBackToTheSameTeacher() {
        enterOnPinScreen("secret1");
        PinSaveActivity pinSave = start(PinSaveActivity.class, nextStarted());
        assertEquals("Anita Rao", ((TextView) pinSave.findViewById(R.id.log_name)).getText().toString());
        type(pinSave, R.id.log_pin1, "1234");
        type(pinSave, R.id.log_pin2, "1234");
        pinSave.findViewById(R.id.login_pin).performClick();

        DbHelper db = new DbHelper(app());
        // After setup, pin_table holds the PIN from log_pin1 and log_pin2 together with the
        // password typed at first login.
        assertEquals("1234", db.readPin("pin_table", db.getReadableDatabase()));
        assertEquals("secret1", db.readPass("pin_table", db.getReadableDatabase()));
        ActivityUserPin pinScreen = start(ActivityUserPin.class, nextStarted());
        assertEquals("Anita Rao", ((TextView) pinScreen.findViewById(R.id.log_name)).getText().toString());
    }

    @Test
    public void unequalPinsAreRefused() {
        enterOnPinScreen("secret1");
        PinSaveActivity pinSave = start(PinSaveActivity.class, nextStarted());
        type(pinSave, R.id.log_pin1, "1234");
        type(pinSave, R.id.log_pin2, "4321");
        pinSave.findViewById(R.id.login_pin).performClick();
        assertEquals("Pin Not Match", ShadowToast.getTextOfLatestToast());
        DbHelper db = new DbHelper(app());
        assertEquals("", db.readPin("pin_table", db.getReadableDatabase()));
    }

    @Test
    public void rightPinLogsInOnlineAndOpensTheDashboard() {
        // A saved PIN turns login_first into a PIN check; the password stored beside it is what
        // the online login sends.
        new DbHelper(app()).saveToPin("pin_table", "1234", "secret1");
        enterOnPinScreen("1234");
        // The online login answers asynchronously, so the test waits for login_status before
        // reading the other keys.
        waitFor(() -> prefs("login").contains("login_status"));
        assertEquals("1", prefs("login").getString("teacherID", ""));
        assertEquals(ANITA_MD5, prefs("login").getString("password", ""));
        assertEquals(TeacherDashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusedByTheServerSaysLoginFail() {
        // The PIN matches but the stored password is refused, so only the server's answer fails
        // this login.
        new DbHelper(app()).saveToPin("pin_table", "1234", "not-the-password");
        enterOnPinScreen("1234");
        waitFor(() -> "Login Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs("login").contains("login_status"));
    }

    @Test
    public void wrongPinIsInvalid() {
        new DbHelper(app()).saveToPin("pin_table", "1234", "secret1");
        enterOnPinScreen("9999");
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        // remember me ticked: offline, a login would open the dashboard at once
        Intent anita = pinScreenOfAnita();
        // Going offline after taking the intent keeps the list loaded online while the login
        // itself runs offline.
        offline();
        ActivityUserPin remembered = start(ActivityUserPin.class, anita);
        ((CheckBox) remembered.findViewById(R.id.checkBox)).setChecked(true);
        type(remembered, R.id.log_pass, "9999");
        remembered.findViewById(R.id.login_first).performClick();
        remembered.findViewById(R.id.login_first).performClick();
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void offlineLoginChecksTheMd5OfThePassword() {
        Intent pinScreen = pinScreenOfAnita();
        offline();
        new DbHelper(app()).saveToPin("pin_table", "1234", "secret1");
        ActivityUserPin right = start(ActivityUserPin.class, pinScreen);
        type(right, R.id.log_pass, "1234");
        right.findViewById(R.id.login_first).performClick();
        // Offline, the dashboard opens without the server when the PIN matches and the MD5 of the
        // stored password agrees with the teacher's.
        assertEquals(TeacherDashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The new PIN matches the typed text, but secret2 gives a different MD5, so the offline
        // check fails with the toast below.
        new DbHelper(app()).saveToPin("pin_table", "5678", "secret2");
        ActivityUserPin wrong = start(ActivityUserPin.class, pinScreen);
        type(wrong, R.id.log_pass, "5678");
        wrong.findViewById(R.id.login_first).performClick();
        assertEquals("Login fail! connect to internet..", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void switchingTeacherClearsEverythingAndOpensTheList() {
        new DbHelper(app()).saveToPin("pin_table", "1234", "secret1");
        prefs("Upcoming_class").edit().putString("class_loaded", "true").commit();
        ActivityUserPin pinScreen = enterOnPinScreen("9999");
        // Called directly with a null View, as an onClick handler would be.
        pinScreen.teacherSelection(null);

        assertTrue(prefs("login").getAll().isEmpty());
        assertTrue(prefs("Upcoming_class").getAll().isEmpty());
        DbHelper db = new DbHelper(app());
        assertEquals("", db.readPin("pin_table", db.getReadableDatabase()));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is tested by mask, so other flags on the intent do not matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void logoutClearsTheLoginAndOpensThePinScreenOfTheSameTeacher() {
        new DbHelper(app()).saveToPin("pin_table", "1234", "secret1");
        enterOnPinScreen("1234");
        waitFor(() -> prefs("login").contains("login_status"));
        TeacherDashboardActivity dashboard = start(TeacherDashboardActivity.class, nextStarted());
        NavigationView menu = dashboard.findViewById(R.id.navigationView);
        // performIdentifierAction runs the menu's selection handling for the logout item as a tap
        // would.
        menu.getMenu().performIdentifierAction(R.id.logout, 0);

        assertFalse(prefs("login").contains("login_status"));
        assertEquals("false", prefs("login").getString("new_user", ""));
        Intent next = nextStarted();
        assertEquals(ActivityUserPin.class.getName(), next.getComponent().getClassName());
        assertEquals("Anita Rao", next.getStringExtra("teacher_name"));
        // The PIN screen gets back the same value that the online login stored as password.
        assertEquals(ANITA_MD5, next.getStringExtra("localPassword"));
        assertTrue(dashboard.isFinishing());
    }
}
