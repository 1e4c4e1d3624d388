/*
 * Shows a teacher's weekly timetable in an expandable list, built from a JSON routine cached in
 * the local database. onCreate creates the empty day collections. getRoutine then reads the text
 * stored under "CurrentTimeTable", and parseJson turns it into an ordered list of day names, one
 * list of entries per weekday, and a map from day name to entries. A RoutineAdapter built from
 * that list and map is then attached to the list view. The collections are fields shared by these
 * steps, so parsing has to finish before the adapter is created.
 */
package com.lorvefen.primarycms.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorvefen.primarycms.Adapter.RoutineAdapter;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;
import com.lorvefen.primarycms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutineActivity extends AppCompatActivity {
    SharedPreferences classSharedPref;
    ExpandableListView timetable;
    /**
     * Maps a weekday name to that day's entries and is passed to the adapter together with days.
     */
    HashMap<String, ArrayList<TeacherUpcomingClassDetails>> day_routine;
    /**
     * Weekday names in Monday-to-Sunday order, added only for days that appear as keys in the
     * JSON.
     */
    List<String> days;
    ArrayList<TeacherUpcomingClassDetails> monday;
    ArrayList<TeacherUpcomingClassDetails> tuesday;
    ArrayList<TeacherUpcomingClassDetails> wednesday;
    ArrayList<TeacherUpcomingClassDetails> thursday;
    ArrayList<TeacherUpcomingClassDetails> friday;
    ArrayList<TeacherUpcomingClassDetails> saturday;
    ArrayList<TeacherUpcomingClassDetails> sunday;
    ArrayList<TeacherUpcomingClassDetails> detailsList;
    SharedPreferences sharedPreferences;
    String TEACHER_UPCOMINGCLASS_URL;
    /**
     * Scratch fields overwritten for every parsed entry; those not read from the JSON reach the
     * model with their default null value.
     */
    private String departmentsID, classesID, departmentID, teacherID, section, department,  has_attendance, sectionID, subjectID, subject_name, speriod, day, start_time, end_time, roomNo, classname, routineId;

    Set<String> day_of_week;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine);
        sharedPreferences =getSharedPreferences("login",MODE_PRIVATE);
        TEACHER_UPCOMINGCLASS_URL = "https://school-portal.example/api/?action=upcomming_teacher&tid="+sharedPreferences.getString("teacherID", null);
        // Every collection is created before getRoutine runs, because parseJson appends to these
        // lists and the adapter reads them.
        day_of_week= new HashSet<>();
        day_routine = new HashMap<>();
        days = new ArrayList<>();
        monday = new ArrayList<>();
        tuesday = new ArrayList<>();
        wednesday = new ArrayList<>();
        thursday = new ArrayList<>();
        friday = new ArrayList<>();
        saturday = new ArrayList<>();
        sunday = new ArrayList<>();
        detailsList = new ArrayList<>();

        timetable = findViewById(R.id.routine);
        getRoutine();
    }
    /**
     * Returns true only when there is an active network and it reports itself connected; a null
     * active network gives false.
     */
    public boolean checkNetworkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Reads only local storage, so the timetable shown is whatever was last saved under
     * "CurrentTimeTable".
     */
    private void getRoutine() {
        readFromLocalStorage();
    }

    private void parseJson(JSONObject response) {
        // This fixed order decides the group order in days, whatever the key order inside the JSON
        // object.
        String [] weekDays={"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};

        try {
            // The root must hold an "upcomming_teacher" object whose keys are weekday names, each
            // mapping to an array of class entries; if that object is missing, getJSONObject
            // throws and nothing is parsed.
            JSONObject routineDays = response.getJSONObject("upcomming_teacher");
            System.out.println("routineDays :"+routineDays);
            for (int u = 0; u < weekDays.length; u++) {
                // Days absent from the object are skipped and never appear in days.
                if (routineDays.has(weekDays[u])) {
                    days.add(weekDays[u]);
                    JSONArray jsonArray = routineDays.getJSONArray(weekDays[u]);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws when a field is missing, which ends the whole parse at
                        // that entry and leaves earlier entries in place.
                        start_time = jsonObject.getString("start_time");
                        end_time = jsonObject.getString("end_time");
                        teacherID = jsonObject.getString("teacherID");
                        day = jsonObject.getString("day");
                        classesID = jsonObject.getString("classesID");
                        classname = jsonObject.getString("class");
                        roomNo = jsonObject.getString("roomNo");
                        has_attendance = jsonObject.getString("has_attendance");
                        subjectID = jsonObject.getString("subjectID");
                        subject_name = jsonObject.getString("subject");
                        speriod = jsonObject.getString("periodID");
                        department = jsonObject.getString("department");

                        TeacherUpcomingClassDetails teacherUpcomingClassDetails = new TeacherUpcomingClassDetails(
                                start_time, end_time, teacherID, classesID, classname, day,
                                departmentID, department, roomNo, has_attendance, sectionID, subjectID,
                                subject_name, speriod, section, departmentsID);
                        detailsList.add(teacherUpcomingClassDetails);
                        // Entries are sorted by their own "day" value, not by the array key they
                        // came under; a value outside the seven names goes only into detailsList.
                        if (day.equals("MONDAY")) {
                            monday.add(teacherUpcomingClassDetails);
                        } else if (day.equals("TUESDAY")) {
                            tuesday.add(teacherUpcomingClassDetails);
                        } else if (day.equals("WEDNESDAY")) {
                            wednesday.add(teacherUpcomingClassDetails);
                        } else if (day.equals("THURSDAY")) {
                            thursday.add(teacherUpcomingClassDetails);
                        } else if (day.equals("FRIDAY")) {
                            friday.add(teacherUpcomingClassDetails);
                        }
                        else if (day.equals("SATURDAY")) {
                            saturday.add(teacherUpcomingClassDetails);
                        }
                        else if (day.equals("SUNDAY")) {
                            sunday.add(teacherUpcomingClassDetails);
                        }

                    }
                }
            }
            // Example: if only MONDAY and FRIDAY have entries, the map ends with those two keys
            // plus one "" key mapped to null, because every empty day writes that same "" key.
            if(monday.size()>0) {
                day_routine.put("MONDAY", monday);
            }else day_routine.put("", null);

            if(tuesday.size()>0) {
                day_routine.put("TUESDAY", tuesday);
            }else day_routine.put("", null);

            if(wednesday.size()>0) {
                day_routine.put("WEDNESDAY", wednesday);
            }else day_routine.put("", null);

            if(thursday.size()>0) {
                day_routine.put("THURSDAY", thursday);
            }else day_routine.put("", null);

            if(friday.size()>0) {
                day_routine.put("FRIDAY", friday);
            }else day_routine.put("", null);

            if(saturday.size()>0) {
                day_routine.put("SATURDAY", saturday);
            }else day_routine.put("", null);

            if(sunday.size()>0) {
                day_routine.put("SUNDAY", sunday);
            }else day_routine.put("", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void readFromLocalStorage(){
        DbHelper dbHelper = new DbHelper(this);
        String routineRes;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        routineRes = dbHelper.readFromLocalDatabase("CurrentTimeTable",sqLiteDatabase);

        // Null or empty stored text leaves the list view without an adapter.
        if(routineRes!=null&&!routineRes.isEmpty()) {
            try {
                JSONObject monsRes = new JSONObject(routineRes);
                System.out.println("monsRes :"+monsRes);
                parseJson(monsRes);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even after a JSON failure, so the adapter shows whatever the shared collections
            // hold at that point.
            RoutineAdapter routineAdapter = new RoutineAdapter(days, day_routine, RoutineActivity.this);
            timetable.setAdapter(routineAdapter);

        }
    }


    /**
     * Goes back by starting the dashboard again and finishing this screen, rather than popping the
     * back stack.
     */
    public void backButtonAction(View v){
       startActivity(new Intent(this,TeacherDashboardActivity.class));
        finish();
    }
}
