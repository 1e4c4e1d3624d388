/*
 * Drives the attendance flow against the server. It covers teacher 1's dashboard with today's
 * classes and the first class's student list. It covers submitting online, offline or with the
 * server down. It covers the history screen, which lists today's records and sends unsynced ones
 * on a connectivity broadcast. The private helpers build on each other in that order, and each
 * waits on the main looper for Volley's answers. A click only records the next screen's intent, so
 * the helpers start that screen themselves from the recorded intent. The checks read both what the
 * server received and what the app stored locally.
 */
package com.lorvefen.primarycms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.AttendanceResult;
import com.lorvefen.primarycms.Activity.AttendenceHistory;
import com.lorvefen.primarycms.Activity.NetWorkChecker;
import com.lorvefen.primarycms.Activity.RoutineActivity;
import com.lorvefen.primarycms.Activity.StudentDetailsActivity;
import com.lorvefen.primarycms.Activity.TeacherDashboardActivity;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AttendanceTest extends AppTest {
    /** Students of each class in the stand-in's data. */
    private static final Map<String, Integer> CLASS_SIZE = Map.of("3", 4, "4", 3, "5", 4);
    /** The section of each class in the stand-in's data. */
    private static final Map<String, String> CLASS_SECTION = Map.of("3", "1", "4", "2", "5", "3");

    private static String today(String pattern) {
        // The ENGLISH locale keeps day names such as Monday in English whatever the default
        // locale, and the dashboard helper's equals check relies on this.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /** Anita's dashboard, once it shows her classes today: two on Monday, one on every other day. */
    private static TeacherDashboardActivity dashboardOfAnita() {
        TeacherDashboardActivity dashboard = dashboard("1");
        RecyclerView cards = dashboard.findViewById(R.id.list_dash);
        int classes = today("EEEE").equals("Monday") ? 2 : 1;
        // Waiting for the exact count, not just for any adapter, keeps the next click from landing
        // on a list that is still filling.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == classes);
        return dashboard;
    }

    /** Taps the first class card and opens the attendance screen it asks for, with its students. */
    private static StudentDetailsActivity takeAttendanceOfFirstClass() {
        // The click only records an intent: the test takes that intent with nextStarted and starts
        // StudentDetailsActivity itself.
        row(dashboardOfAnita().findViewById(R.id.list_dash), 0).performClick();
        Intent intent = nextStarted();
        // The class id comes from the card's extra, so the expected row count follows whichever
        // class comes first today: for class 4, CLASS_SIZE gives 3 rows.
        String classId = ((TeacherUpcomingClassDetails) intent.getSerializableExtra("TeacherUpcomingClass")).getClassesID();
        StudentDetailsActivity details = start(StudentDetailsActivity.class, intent);
        RecyclerView students = details.findViewById(R.id.list_stu);
        waitFor(() -> students.getAdapter() != null && students.getAdapter().getItemCount() == CLASS_SIZE.get(classId));
        return details;
    }

    /** Ticks the first student present and submits. */
    private static StudentDetailsActivity submitWithFirstPresent() {
        StudentDetailsActivity details = takeAttendanceOfFirstClass();
        // Only row 0's checkbox is clicked, so every other student stays absent.
        row(details.findViewById(R.id.list_stu), 0).findViewById(R.id.check_stuaction).performClick();
        details.findViewById(R.id.stu_submit).performClick();
        // Every submit path in these tests ends with the screen finishing, so isFinishing marks
        // the point where the outcome has been recorded.
        waitFor(details::isFinishing);
        return details;
    }

    private static String startedName() {
        // Consumes the next started intent, so consecutive calls each see a new one.
        return nextStarted().getComponent().getClassName();
    }

    private static AttendenceHistory history() {
        return start(AttendenceHistory.class, new Intent());
    }

    @Test
    public void dashboardShowsTodaysClassesOnlineAndFromTheCacheOffline() {
        RecyclerView cards = dashboardOfAnita().findViewById(R.id.list_dash);
        // The first card shows its subject as Mathematics.
        assertEquals("Mathematics", ((TextView) row(cards, 0).findViewById(R.id.subject_name)).getText().toString());
        DbHelper db = new DbHelper(app());
        // After the online load, the CurrentTimeTable cache must hold the reply, recognised by its
        // upcomming_teacher text.
        assertTrue(db.readFromLocalDatabase("CurrentTimeTable", db.getReadableDatabase()).contains("upcomming_teacher"));

        offline();
        // No waitFor here: offline, the cards must already be there when setup returns, read from
        // that cache.
        RecyclerView offlineCards = dashboard("1").findViewById(R.id.list_dash);
        assertEquals(cards.getAdapter().getItemCount(), offlineCards.getAdapter().getItemCount());
    }

    @Test
    public void dashboardWithoutClassesShowsEmptyClassAndAnUnknownTeacherTheServersMessage() {
        // Teacher 3 has no classes, so the dashboard shows its empty_class view instead of cards.
        TeacherDashboardActivity free = dashboard("3");
        waitFor(() -> free.findViewById(R.id.empty_class).getVisibility() == View.VISIBLE);

        // The server does not know this id, and its message text must appear as the latest toast.
        dashboard("99");
        waitFor(() -> "No routine found for this teacher".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dashboardDrawerAndButtonsOpenTheirScreens() {
        TeacherDashboardActivity dashboard = dashboardOfAnita();
        NavigationView drawer = dashboard.findViewById(R.id.navigationView);
        View header = drawer.getHeaderView(0);
        // The header shows the name that dashboard put into the login preferences.
        assertEquals("Anita Rao", ((TextView) header.findViewById(R.id.header_title)).getText().toString());

        // Each menu action records its intent at once, so startedName reads it without waiting.
        drawer.getMenu().performIdentifierAction(R.id.routine, 0);
        assertEquals(RoutineActivity.class.getName(), startedName());
        drawer.getMenu().performIdentifierAction(R.id.attendence, 0);
        assertEquals(AttendenceHistory.class.getName(), startedName());
        drawer.getMenu().performIdentifierAction(R.id.share, 0);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        drawer.getMenu().performIdentifierAction(R.id.noticeboard, 0);
        assertEquals("This is Noticeboard", ShadowToast.getTextOfLatestToast());

        // These handlers receive null as their View, so they must not use their argument.
        dashboard.showMyAttendance(null);
        assertEquals(AttendenceHistory.class.getName(), startedName());
        dashboard.recordMarks(null);
        assertEquals("under progress", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineAttendanceIsPostedSavedAsSyncedAndShowsTheResult() {
        StudentDetailsActivity details = takeAttendanceOfFirstClass();
        // The start time shows as hh:mm followed by AM or PM.
        assertTrue(((TextView) details.findViewById(R.id.t_starttime)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        RecyclerView students = details.findViewById(R.id.list_stu);
        // The id shown on row 0 is kept so that student can be found in the posted JSON.
        String firstId = ((TextView) row(students, 0).findViewById(R.id.tv_stuid)).getText().toString();
        row(students, 0).findViewById(R.id.check_stuaction).performClick();
        // the first row, recycled for the second student, shows that student's state
        RecyclerView.ViewHolder first = students.findViewHolderForAdapterPosition(0);
        students.getAdapter().bindViewHolder(first, 1);
        assertFalse(((CheckBox) first.itemView.findViewById(R.id.check_stuaction)).isChecked());
        details.findViewById(R.id.stu_submit).performClick();
        waitFor(details::isFinishing);

        assertEquals(1, server.attendance().size());
        // The posted body must list the first student's studentId directly before studentName, and
        // must mark someone present with is_present 1.
        assertTrue(server.attendance().get(0).contains("\"studentId\":\"" + firstId + "\",\"studentName\""));
        assertTrue(server.attendance().get(0).contains("\"is_present\":\"1\""));
        String classId = ((TeacherUpcomingClassDetails) details.getIntent().getSerializableExtra("TeacherUpcomingClass")).getClassesID();
        // The section id sent is that of the class the first card opened: for class 4, section 2.
        assertTrue(server.attendance().get(0).contains("\"section_id\":\"" + CLASS_SECTION.get(classId) + "\""));
        List<String> saved = new DbHelper(app()).readAllAttendanceResponse();
        assertEquals(1, saved.size());
        // After an online submit, the one saved record's last field, after a backtick, must be 0.
        assertTrue(saved.get(0).endsWith("`0"));
        Intent result = nextStarted();
        assertEquals(AttendanceResult.class.getName(), result.getComponent().getClassName());
        // The result screen receives the same list, with the ticked first student present.
        assertTrue(((List<StudentClass>) result.getSerializableExtra("studentList")).get(0).isPresent());
    }

    @Test
    public void onlineRepeatIsRefusedByTheServer() {
        submitWithFirstPresent();
        // Discards the first submit's result intent, so startedName below reads the intent from
        // the second submit.
        nextStarted();
        submitWithFirstPresent();
        // Submitting the same class again is refused: a toast, a return to the dashboard, and
        // still only one local record.
        assertEquals("Attendance already taken!!", ShadowToast.getTextOfLatestToast());
        assertEquals(TeacherDashboardActivity.class.getName(), startedName());
        assertEquals(1, new DbHelper(app()).readAllAttendanceResponse().size());
    }

    @Test
    public void attendanceTheServerCannotTakeIsSavedUnsyncedAndShowsTheResult() {
        StudentDetailsActivity details = takeAttendanceOfFirstClass();
        // Stopping the server before the submit makes the request fail, yet the flow still ends on
        // the result screen with one record waiting to sync.
        server.stop();
        details.findViewById(R.id.stu_submit).performClick();
        waitFor(details::isFinishing);
        assertEquals(AttendanceResult.class.getName(), startedName());
        assertEquals(1, new DbHelper(app()).readAttendanceResponseSync().size());
    }

    @Test
    public void offlineAttendanceUsesTheStudentsCachedWithTheWeeksClassesIsSavedUnsyncedAndNotTakenTwice() {
        dashboardOfAnita();
        DbHelper db = new DbHelper(app());
        // Anita teaches classes 3 and 4 (department 2) and 5 (department 3) in the week, on any day two at most
        waitFor(() -> !db.readStudentList("3", "2").isEmpty() && !db.readStudentList("4", "2").isEmpty()
                && !db.readStudentList("5", "3").isEmpty());
        // Only after every class of the week has its students stored can the offline submit find
        // the first class's list.
        offline();
        submitWithFirstPresent();
        assertEquals(AttendanceResult.class.getName(), startedName());
        assertEquals(1, new DbHelper(app()).readAttendanceResponseSync().size());
        // The server received nothing; the record is kept unsynced for a later reconnect.
        assertEquals(0, server.attendance().size());

        // The repeat is refused from the local record alone, since the device is still offline.
        submitWithFirstPresent();
        assertEquals("Attendance already taken!!", ShadowToast.getTextOfLatestToast());
        assertEquals(TeacherDashboardActivity.class.getName(), startedName());
        assertEquals(1, new DbHelper(app()).readAllAttendanceResponse().size());
    }

    @Test
    public void resultCountsPresentAndAbsentStudents() {
        ArrayList<StudentClass> students = new ArrayList<>();
        for (String name : new String[] {"Aarav", "Diya", "Kabir"}) {
            // Each id is the first letter of the name, and all three students share roll 1 and
            // department 2.
            StudentClass student = new StudentClass(name.substring(0, 1), name, "1", "2");
            // Only the middle student is absent, so the screen should count 2 present and 1
            // absent.
            student.setPresent(!name.equals("Diya"));
            students.add(student);
        }
        Intent intent = new Intent().putExtra("studentList", students).putExtra("className", "Class Three")
                .putExtra("speriod", "Mathematics");
        AttendanceResult result = start(AttendanceResult.class, intent);

        assertEquals("CLASS: Class Three", ((TextView) result.findViewById(R.id.r_class)).getText().toString());
        assertEquals("PERIOD: Mathematics", ((TextView) result.findViewById(R.id.r_period)).getText().toString());
        assertEquals("2", ((TextView) result.findViewById(R.id.p_text)).getText().toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.l_text)).getText().toString());
        RecyclerView list = result.findViewById(R.id.list_stu);
        // Each row's status icon follows its student's present flag.
        assertEquals(R.drawable.presentimage, drawableOf(row(list, 0).findViewById(R.id.s_status)));
        assertEquals(R.drawable.absentimage, drawableOf(row(list, 1).findViewById(R.id.s_status)));

        // The back handler starts the dashboard, and null is passed as its View.
        result.backButton(null);
        assertEquals(TeacherDashboardActivity.class.getName(), startedName());
    }

    @Test
    public void historyListsTodaysRecordsAndOpensTheirResult() {
        submitWithFirstPresent();
        // Discards the result intent, so the click below produces the next intent read.
        nextStarted();
        RecyclerView records = history().findViewById(R.id.recyclerView);
        View record = row(records, 0);
        // Dates show as dd/MM/yyyy, the same form the next test writes into the date column.
        assertEquals(today("dd/MM/yyyy"), ((TextView) record.findViewById(R.id.h_date)).getText().toString());
        assertEquals("Mathematics", ((TextView) record.findViewById(R.id.h_period)).getText().toString());
        assertTrue(((TextView) record.findViewById(R.id.h_cId)).getText().toString().startsWith("Class "));
        // ic_action_name marks a record the server already has; in the reconnect test,
        // ic_action_absent marks one still to send.
        assertEquals(R.drawable.ic_action_name, drawableOf(record.findViewById(R.id.h_sync)));

        // Opening a record starts the result screen with its students, the first present and the
        // second absent as they were submitted.
        record.performClick();
        Intent result = nextStarted();
        assertEquals(AttendanceResult.class.getName(), result.getComponent().getClassName());
        List<StudentClass> students = (List<StudentClass>) result.getSerializableExtra("studentList");
        assertTrue(students.get(0).isPresent());
        assertEquals(false, students.get(1).isPresent());
    }

    @Test
    public void historyWithoutTodaysRecordsShowsEmptyMessage() {
        DbHelper db = new DbHelper(app());
        // A record is saved and then moved to a past date with SQL, so the table is not empty but
        // holds nothing from today.
        db.saveAttendanceResponse("{}", "3", "1", "1", "2", 0);
        db.getWritableDatabase().execSQL("update attendanceResponse set date = '01/01/2020'");
        AttendenceHistory history = history();
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_message).getVisibility());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void reconnectUploadsThePreparedAttendanceAndTheHistoryShowsItSynced() {
        // Runs once online first, so the first class's students are loaded before the device goes
        // offline.
        takeAttendanceOfFirstClass();
        offline();
        submitWithFirstPresent();
        // the teacher leaves the history and comes back to it
        ActivityController<AttendenceHistory> screen = Robolectric.buildActivity(AttendenceHistory.class, new Intent()).setup();
        // Cycling the screen through stop and restart must leave exactly one NetWorkChecker
        // registered for CONNECTIVITY_ACTION, which the next check counts.
        screen.pause().stop().restart().resume();
        Intent reconnect = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(reconnect).stream().filter(r -> r instanceof NetWorkChecker).count());
        RecyclerView records = screen.get().findViewById(R.id.recyclerView);
        // Before reconnecting, the offline record shows the ic_action_absent icon.
        assertEquals(R.drawable.ic_action_absent, drawableOf(row(records, 0).findViewById(R.id.h_sync)));

        online();
        // With the network back, the broadcast makes the screen upload the record and redraw it as
        // synced.
        app().sendBroadcast(reconnect);
        waitFor(() -> R.drawable.ic_action_name == drawableOf(row(records, 0).findViewById(R.id.h_sync)));
        assertEquals(1, server.attendance().size());
        // No unsynced record is left after the upload.
        assertEquals(0, new DbHelper(app()).readAttendanceResponseSync().size());
    }

    @Test
    public void reconnectWithAttendanceTheServerHasSaysAlreadyTaken() {
        submitWithFirstPresent();
        // The history screen is opened so that its receiver is registered when the broadcast is
        // sent.
        history();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The one record is already on the server, so the reconnect ends with the already-taken
        // toast.
        waitFor(() -> "Attendance already taken!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reconnectWithNothingPreparedSaysSo() {
        history();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no saved records, the reconnect has nothing to send and says so in a toast.
        waitFor(() -> "NO DATA IN HISTORY".equals(ShadowToast.getTextOfLatestToast()));
    }
}
