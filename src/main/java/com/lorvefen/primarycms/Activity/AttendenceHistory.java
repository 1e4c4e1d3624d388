/*
 * Lists saved attendance submissions. showHistory reads every stored response from DbHelper,
 * splits off the trailing date and sync fields, and parses the JSON to collect each record's class
 * and period for AttendanceHistoryAdapter. parsejson writes into instance fields, so the class and
 * period appended after each call are whatever the latest successful parse left. The list is
 * rebuilt in onCreate and again whenever a DATA_SAVED_BROADCAST intent arrives while the activity
 * is started. Item clicks come back through Myclick, which starts the intent built by the adapter.
 */
package com.lorvefen.primarycms.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvefen.primarycms.Adapter.AttendanceHistoryAdapter;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.Interfaces.MyOnClickListner;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceHistory extends AppCompatActivity implements MyOnClickListner {

    RecyclerView recyclerView;
    TextView empty_message;

    /**
     * Intent action that triggers a rebuild; the sender must use exactly this string.
     */
    public static final String DATA_SAVED_BROADCAST = "Change Net";


    /**
     * Scratch fields filled by parsejson; those it never sets stay null and go into StudentClass
     * as null.
     */
    private String studentID, studentCode, name, dob, sex, religion,
            email, phone, address, presentAddress, classesID, departmentID,
            sectionID, shift, roll, create_date, photo, parentID, year,
            username, password, passingYear, user_status, usertype, register_no,
            notifyTo, groupID, speriod;

    private boolean late, present;
    List<List<String>> historyData;
    List<String> classIdList;


    BroadcastReceiver newBroad;
    NetWorkChecker netWorkChecker = new NetWorkChecker();

    /**
     * Receives one StudentClass per parsed student, across all records and all calls to
     * showHistory.
     */
    List<StudentClass> studentClassList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence_history);

        empty_message = findViewById(R.id.empty_message);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        studentClassList = new ArrayList<>();
        historyData = new ArrayList<>();

        // Re-runs showHistory when the save broadcast arrives; any exception is only printed.
        newBroad = new BroadcastReceiver() {
            @Override

            public void onReceive(Context context, Intent intent) {
                try {
                    showHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            showHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so updates arrive only while the activity
        // is visible. The calls must stay paired, because unregisterReceiver throws for a receiver
        // that is not registered.
        registerReceiver(netWorkChecker, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(newBroad, new IntentFilter(DATA_SAVED_BROADCAST));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(netWorkChecker);
        unregisterReceiver(newBroad);
    }

    private void showHistory() {

        String jsonResponse = "";

        // This local list shadows the classIdList field, and only the local one reaches the
        // adapter.
        List<String> classIdList = new ArrayList<>();
        List<String> speriodList = new ArrayList<>();

        DbHelper dbHelper = new DbHelper(AttendenceHistory.this);

        String date = "";
        List<String> allResponse = dbHelper.readAllAttendanceResponse();

        for (int i = 0; i < allResponse.size(); i++) {
            String each = allResponse.get(i);
            // each entry is the JSON response followed by the date and the sync status, separated by backticks
            String[] datas = each.split("`", -1);
            // Split with limit -1 keeps trailing empty strings, so the last two parts are always
            // date and sync, even when empty. An entry with no backtick yields one part, and the
            // index below throws.
            jsonResponse = "";
            // Joins every part except the last two, so "{j}`d`s" gives "{j}". A backtick inside
            // the JSON is dropped by the split: "{a`b}`d`s" gives "{ab}".
            for (int j = 0; j < datas.length - 2; j++) {
                jsonResponse += datas[j];
            }
            date = datas[datas.length - 2];
            String sync = datas[datas.length - 1];

            System.out.println("final  " + jsonResponse + "\n\n");
            System.out.println("final " + date + "\n\n");
            System.out.println("final " + sync);

            // If parsing fails, classesID and speriod keep the previous record's values (null on
            // the first record), and those values are appended here.
            parsejson(jsonResponse);

            classIdList.add(classesID);
            speriodList.add(speriod);
        }

        // The empty message is made visible only here, when no records are stored.
        if (allResponse.size() == 0) {
            empty_message.setVisibility(View.VISIBLE);
        }


        // Passes the full stored strings, date and sync suffix included. A fresh adapter replaces
        // the old one on each rebuild, and the click listener is attached to each new adapter.
        AttendanceHistoryAdapter adapter = new AttendanceHistoryAdapter(classIdList, speriodList, allResponse, AttendenceHistory.this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(this);
    }


    /**
     * Expects a "data" object with "classes" and "speriod", and a "student" array whose entries
     * hold studentID, student_name, studentRoll and is_late. A missing key throws JSONException,
     * which is caught, so students read before the failure stay added.
     */
    private void parsejson(String json) {
        System.out.println("My json " + json);

        try {
            JSONObject object = new JSONObject(json);

            JSONObject jsonObject = object.getJSONObject("data");
            this.classesID = jsonObject.getString("classes");
            System.out.println("classessId is " + this.classesID);
            this.speriod = jsonObject.getString("speriod");

            JSONArray jsonArray = object.getJSONArray("student");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectStudent = jsonArray.getJSONObject(i);

                this.studentID = jsonObjectStudent.getString("studentID");
                this.name = jsonObjectStudent.getString("student_name");
                this.roll = jsonObjectStudent.getString("studentRoll");

                this.late = jsonObjectStudent.getBoolean("is_late");


                // Present is always passed as true; only late comes from the JSON.
                StudentClass studentClass = new StudentClass(studentID, studentCode, name, dob, sex, religion, email,
                        phone, address, presentAddress, classesID, departmentID, sectionID, shift, roll, create_date,
                        photo, parentID, year, username, password, passingYear, user_status, usertype, register_no,
                        notifyTo, groupID, true, late);
                studentClassList.add(studentClass);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Myclick(Intent intent) {
        startActivity(intent);
    }

    public void backButton(View view) {
        startActivity(new Intent(AttendenceHistory.this, TeacherDashboardActivity.class));
        finish();
    }

}
