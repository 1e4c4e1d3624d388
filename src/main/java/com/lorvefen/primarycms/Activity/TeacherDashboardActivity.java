/*
 * Shows a teacher's classes for the current weekday in a horizontal list. When a network is
 * available it fetches the weekly timetable JSON from the server; otherwise it falls back to the
 * copy cached in the local database. A successful response goes through parseJson, which first
 * collects class, section and department IDs across all seven days (scheduling alarms once), then
 * builds today's class entries. The raw JSON is then cached, and the collected ID lists are handed
 * to the background student-list download. The navigation drawer routes to routine, attendance
 * history, share, rating and logout, and the list adapter hands click intents back through
 * Myclick.
 */
package com.lorvefen.primarycms.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvefen.primarycms.Adapter.DashboardRecyclerAdapter;
import com.lorvefen.primarycms.AlarmBroadcast;
import com.lorvefen.primarycms.BackgroundService.DownloadStudnetList;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.Interfaces.MyOnClickListner;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;
import com.lorvefen.primarycms.R;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MyOnClickListner {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    Toolbar toolbar;
    ArrayList<String> splir = new ArrayList<>();
    String cont = "";
    private ProgressDialog progressDialog;
    RecyclerView simplelist;
    private String TEACHER_UPCOMINGCLASS_URL;
    private String departmentID;
    private String day;
    private String start_time;
    private String roomNo;
    private String section_name;
    private String end_time;
    private String subject_name;
    private String has_attendance;
    private String routineId;
    /**
     * Holds today's classes, filled only by parseJson. The adapter is given this same list object,
     * so it shows whatever has been appended here.
     */
    private List<TeacherUpcomingClassDetails> teacherClassDetailsList = new ArrayList<>();
    private String periodID;
    private String subjectID;
    SharedPreferences sharedPreferences;
    IndefinitePagerIndicator indicator;
    LinearLayout dotLayout;
    TextView empty_class;
    /**
     * Null until calculateTotalClass completes without a JSON error. The class, section and
     * department lists are then parallel: the same index describes one timetable entry, and
     * duplicates across days are kept.
     */
    List<String> classIdList;
    List<String> sectionIdList;
    List<String> departmentIdList;
    private String classesID;
    private String departmentsID;
    private String classname;
    private String department;
    private String sectionID;
    private String speriod;
    private String teacherID;
    DashboardRecyclerAdapter customAdapter;
    SharedPreferences classSharedPref;
    /**
     * Upper-case English weekday name, such as "MONDAY", used as the key into the timetable object
     * for today's classes.
     */
    String systemDay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_dashboard);
        dotLayout = findViewById(R.id.dotLayout);


        Date d = Calendar.getInstance().getTime();
        // The English locale keeps the day name independent of the device language, so "Monday"
        // upper-cases to "MONDAY" and matches the keys listed in calculateTotalClass.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        // Current Day of the Week in System
        systemDay = simpleDateFormat.format(d.getTime()).toUpperCase();

        empty_class = findViewById(R.id.empty_class);
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);

        // The teacher ID comes from the "login" preferences; if that key is missing, the null
        // default is concatenated as the text "null".
        TEACHER_UPCOMINGCLASS_URL = "https://school-portal.example/api/?action=upcomming_teacher4&tid=" + sharedPreferences.getString(
            "teacherID", null);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mToggle = new ActionBarDrawerToggle(TeacherDashboardActivity.this, mDrawerLayout, toolbar, R.string.open,
            R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        View headerview = navigationView.getHeaderView(0);


        TextView teacherName = headerview.findViewById(R.id.header_title);
        ImageView teacherImage = headerview.findViewById(R.id.header_image);

        // This local variable shadows the field but opens the same "login" preferences file.
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);


        String name = sharedPreferences.getString("name", "Teacher");

        teacherName.setText(name);

        // Only read for a log line in teacherUser; the "class_loaded" key is never written in this
        // class.
        classSharedPref = getSharedPreferences("Upcoming_class", Context.MODE_PRIVATE);

        simplelist = findViewById(R.id.list_dash);
        simplelist.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal paging list; the pager indicator is attached only after an adapter has been
        // set.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        simplelist.setLayoutManager(layoutManager);

        indicator = findViewById(R.id.recyclerview_pager_indicator);
        // Must run after the views above are bound, because both the network callback and the
        // offline path use simplelist, indicator and empty_class.
        teacherUser();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the toolbar home press to open or close the drawer, so it is checked
        // before the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);


    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The drawer is closed first so every choice below, including logout, starts from a closed
        // drawer.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (id == R.id.routine) {
            Intent routine = new Intent(this, RoutineActivity.class);
            startActivity(routine);

        } else if (id == R.id.attendence) {
            Intent studentHistory = new Intent(this, AttendenceHistory.class);
            // classIdList is still null if no timetable has been parsed yet, so the extra can be
            // null. The cast works because it is only ever assigned an ArrayList.
            studentHistory.putExtra("classIdList",(Serializable)classIdList);
            startActivity(studentHistory);
        } else if (id == R.id.noticeboard) {
            Toast.makeText(this, "This is Noticeboard", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.share) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");

            share.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(share, "SHARE VIA"));
        } else if (id == R.id.rating) {
            Context context = getApplicationContext();
            // Tries the store app through the market scheme first; if no app handles it, the catch
            // below opens the same page over http instead.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        } else if (id == R.id.logout) {
            logout();
        }

        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    private void logout() {
        // The profile values are read into the intent before the editor clears the file, so they
        // survive the wipe.
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        Intent i = new Intent(this, ActivityUserPin.class);
        i.putExtra("teacher_image", preferences.getString("photo", ""));
        i.putExtra("teacher_name", preferences.getString("name", ""));
        i.putExtra("teacher_email", preferences.getString("email", ""));
        i.putExtra("localPassword", preferences.getString("password", ""));
        i.putExtra("teacherId", preferences.getString("teacherId", ""));
        // A new task with CLEAR_TOP, plus finish below, drops this dashboard from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        SharedPreferences.Editor editor = preferences.edit();
        // After clear, only "new_user" set to "false" remains in the "login" preferences.
        editor.clear();
        editor.commit();
        editor.putString("new_user", "false");
        editor.commit();
        startActivity(i);
        finish();
    }

    public boolean checkNetworkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        if (activeNetwork != null && activeNetwork.isConnected()) return true;
        else return false;
    }

    private void teacherUser() {

        // With no connection, the cached timetable is shown instead and no request is made.
        if (checkNetworkConnectivity()) {
            StringRequest request = new StringRequest(Request.Method.GET, TEACHER_UPCOMINGCLASS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("response123 : " + response);

                        try {
                            JSONObject mons_json = new JSONObject(response);
                            // getBoolean throws if "success" is absent; the JSONException is
                            // caught below, and nothing is shown.
                            Boolean success = mons_json.getBoolean("success");
                            if (success == true) {
                                System.out.println("mons_json :" + mons_json);
                                // The order matters: parseJson fills classIdList and the other
                                // lists through calculateTotalClass, and downloadStudentList reads
                                // them next. Caching the raw text in between lets the offline path
                                // rebuild the same state.
                                parseJson(mons_json);
                                saveToLocalStorage(mons_json.toString());
                                downloadStudentList(mons_json);
                                System.out.println(
                                    "dashboard pref " + classSharedPref.getString("class_loaded", "false"));

                                System.out.println("teacherClassDetailsList : " + teacherClassDetailsList.size());
                                // The empty message is only made visible here, never hidden, and
                                // the adapter is still attached with the empty list.
                                if (teacherClassDetailsList.size() == 0)
                                    empty_class.setVisibility(View.VISIBLE);

                                customAdapter = new DashboardRecyclerAdapter(TeacherDashboardActivity.this,
                                    teacherClassDetailsList);
                                simplelist.setAdapter(customAdapter);


                                indicator.attachToRecyclerView(simplelist);
                                // Adapter clicks come back to Myclick on this activity.
                                customAdapter.setOnItemClickListener(TeacherDashboardActivity.this);
                            } else {

                                Toast.makeText(TeacherDashboardActivity.this, mons_json.getString("message"),
                                    Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure only shows a toast; the cached copy is not loaded in this
                    // case.
                    Toast.makeText(TeacherDashboardActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap();
                    return params;
                }
            };
            VolleyRequest.send(TeacherDashboardActivity.this, request);
        } else readFromLocalStorage();

    }

    private void calculateTotalClass(JSONObject mons_json) {

        System.out.println("monish :" + mons_json);
        SharedPreferences preferences = getSharedPreferences("AlarmPref", Context.MODE_PRIVATE);


        List<String> classId = new ArrayList<>();
        List<String> sectionId = new ArrayList<>();
        List<String> departmentId = new ArrayList<>();
        // Timetable keys are expected as upper-case English day names; a day without a key is
        // skipped.
        String[] days = new String[]{"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
        try {

            JSONObject upcoming_class = mons_json.getJSONObject("upcomming_teacher");
            System.out.println("upcoming_class123 :" + days.length);
            for (int i = 0; i < days.length; i++) {


                if (upcoming_class.has(days[i])) {
                    JSONArray upcoming_class_station = upcoming_class.getJSONArray(days[i]);
                    for (int j = 0; j < upcoming_class_station.length(); j++) {

                        JSONObject upcommming = upcoming_class_station.getJSONObject(j);
                        String classesID = upcommming.getString("classesID");
                        String sectionID = upcommming.getString("sectionID");
                        String departmentID = upcommming.getString("departmentID");
                        classId.add(classesID);
                        sectionId.add(sectionID);
                        departmentId.add(departmentID);

                        // The "set" flag is only written after the whole loop, so on the first run
                        // every entry of every day reaches setAlarm. On later runs none do. j
                        // restarts at 0 for each day.
                        if (preferences.getString("set", "false").equals("false")) setAlarm(upcommming, j);
                    }
                }


            }


            // The finished lists are copied into the fields only after every day has been read, so
            // a JSON error midway leaves the fields unchanged.
            classIdList = new ArrayList<>(classId);
            sectionIdList = new ArrayList<>(sectionId);
            departmentIdList = new ArrayList<>(departmentId);

            System.out.println("classId List size while calculating " + departmentIdList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is written even when parsing threw, so alarms are attempted at most once per
        // preferences file.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("set", "true");
        editor.commit();
    }

    private void setAlarm(JSONObject json, int i) {
        String startTime = null, day = null;
        try {

            startTime = json.getString("start_time");
            day = json.getString("day");


        } catch (JSONException e) {
            e.printStackTrace();

        }


        String[] sTime = startTime.split(":");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 50);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmBroadcast.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent.
        // Each new setRepeating therefore replaces the previous alarm rather than adding another.
        PendingIntent receiver = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is today at the hour and minute set above, with seconds and
        // milliseconds kept from the current time. It then repeats every seven days (INTERVAL_DAY
        // × 7).
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, receiver);
        Toast.makeText(this, "ALARM set", Toast.LENGTH_SHORT).show();
    }

    private void downloadStudentList(JSONObject json) {
        // onPostExecute is overridden with an empty body, so the activity does nothing when the
        // download finishes.
        DownloadStudnetList downloadStudnetList = new DownloadStudnetList(getApplicationContext()) {
            @Override
            protected void onPostExecute(Void aVoid) {
            }
        };
        System.out.println("classIdList :" + classIdList);
        System.out.println("sectionIdList :" + sectionIdList);
        System.out.println("departmentIdList :" + departmentIdList);
        // The three lists are passed as the task's varargs in class, section, department order.
        // They are null if calculateTotalClass never completed successfully.
        downloadStudnetList.execute(classIdList, sectionIdList, departmentIdList);
    }

    private void readFromLocalStorage() {

        DbHelper dbHelper = new DbHelper(this);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Reads the text stored under "CurrentTimeTable", the same key that saveToLocalStorage
        // writes after a successful fetch.
        String mons_json = dbHelper.readFromLocalDatabase("CurrentTimeTable", sqLiteDatabase);
        dbHelper.close();

        // With no cached text, nothing is displayed, and the empty message is not shown on this
        // path.
        if (mons_json != null && !mons_json.isEmpty()) {
            JSONObject json = null;
            try {

                json = new JSONObject(mons_json);
                parseJson(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is attached even if parsing failed, in which case it shows whatever the
            // list already held.
            customAdapter = new DashboardRecyclerAdapter(TeacherDashboardActivity.this, teacherClassDetailsList);
            simplelist.setAdapter(customAdapter);
            indicator.attachToRecyclerView(simplelist);
            customAdapter.setOnItemClickListener(this);
        }

    }

    private void parseJson(JSONObject mons_json) {
        // Runs first on every parse, so the ID lists and alarm setup cover all days even when
        // today has no classes.
        calculateTotalClass(mons_json);

        try {
            JSONObject upcoming_class = mons_json.getJSONObject("upcomming_teacher");

            // Only today's array feeds the displayed list; other days contribute only to the ID
            // lists.
            if (upcoming_class.has(systemDay)) {
                JSONArray upcoming_class_station = upcoming_class.getJSONArray(systemDay);
                List<String> teacher = new ArrayList();
                List<String> classes = new ArrayList();

                for (int j = 0; j < upcoming_class_station.length(); j++) {

                    JSONObject upcommming = upcoming_class_station.getJSONObject(j);
                    // These values are written into fields rather than locals, so after the loop
                    // they hold the last entry of the day.
                    classesID = upcommming.getString("classesID");
                    sectionID = upcommming.getString("sectionID");
                    departmentID = upcommming.getString("departmentID");
                    speriod = upcommming.getString("periodID");
                    teacherID = upcommming.getString("teacherID");
                    day = upcommming.getString("day");
                    start_time = upcommming.getString("start_time");
                    end_time = upcommming.getString("end_time");
                    roomNo = upcommming.getString("roomNo");
                    subjectID = upcommming.getString("subjectID");
                    has_attendance = upcommming.getString("has_attendance");
                    subject_name = upcommming.getString("subject");
                    department = upcommming.getString("department");
                    departmentsID = upcommming.getString("departmentsID");
                    classname = upcommming.getString("class");
                    TeacherUpcomingClassDetails teacherUpcomingClassDetails = new TeacherUpcomingClassDetails(
                        start_time, end_time, teacherID, day, classesID, classname, departmentID, department, roomNo,
                        has_attendance, sectionID, subjectID, subject_name, speriod, section_name, departmentsID);
                    // Each entry is appended to the shared list that the adapter displays; the
                    // list is not emptied here first.
                    teacherClassDetailsList.add(teacherUpcomingClassDetails);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveToLocalStorage(String mons_json) {

        DbHelper dbHelper = new DbHelper(this);
        // Stores the whole response text with an OK sync status under the key that
        // readFromLocalStorage reads.
        dbHelper.saveToLocalDatabase("CurrentTimeTable", mons_json, DbContract.SYNC_STATUS_OK);
        dbHelper.close();
    }

    public void recordMarks(View view) {
        Toast.makeText(TeacherDashboardActivity.this, "under progress", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void Myclick(Intent intent) {
        startActivity(intent);

    }


    public void ShowAccounts(View view) {
        Toast.makeText(TeacherDashboardActivity.this, "under progress", Toast.LENGTH_SHORT).show();

    }

    public void showMyAttendance(View view) {
        // Unlike the drawer's attendance item, this launch passes no classIdList extra.
        startActivity(new Intent(TeacherDashboardActivity.this, AttendenceHistory.class));

    }

    public void showProfile(View view) {
        Toast.makeText(TeacherDashboardActivity.this, "under progress", Toast.LENGTH_SHORT).show();
    }
}
