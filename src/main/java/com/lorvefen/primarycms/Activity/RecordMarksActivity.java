/*
 * Lets a teacher enter marks for the students of one class and section and upload them. onCreate
 * reads the class, section and subject names from the intent, loads the cached student list for
 * that class and section from the local database, and binds it to a slowly scrolling RecyclerView.
 * uploadMarks pairs each student with the mark typed at the same position, serializes the result
 * with Gson, and either posts it or stores it as unsynced. Every upload attempt leaves its JSON in
 * the database with a sync status and opens the details screen.
 */
package com.lorvefen.primarycms.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lorvefen.primarycms.Adapter.MarksRecyclerAdapter;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.ModelClass.MarkJson;
import com.lorvefen.primarycms.ModelClass.MarksModelClass;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordMarksActivity extends AppCompatActivity {

    final String UPLOADURL="https://school.example/schoolApi/mark_insert.php";
    String c_name,sec_name,sub_name;
    String responseData;
    /**
     * The "syncPref" preferences, whose "ordered" flag is set to "true" after the first rejected
     * upload.
     */
    SharedPreferences jobStartPref;



    RecyclerView marksList;
    MarksRecyclerAdapter adapter;
    /**
     * Filled by parseStudentJson; its order defines the positions used both by the adapter and by
     * the mark lookup in uploadMarks.
     */
    List<StudentClass> studentClassList;

    Spinner class_spinner,section_spinner,subject_spinner;

    ArrayAdapter<CharSequence> class_adapter,section_adapter,subject_adapter;
    Set<String> class_data;
    Set<String> section_data;
    Set<String> subject_data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobStartPref = getSharedPreferences("syncPref",Context.MODE_PRIVATE);

        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        setContentView(R.layout.activity_record_marks);

        marksList = findViewById(R.id.marksList);

        marksList.setHasFixedSize(true);

        LinearLayoutManager layoutManagerSlow = new LinearLayoutManager(getApplicationContext()){
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getApplicationContext()){
                    private static final float SPEED = 300f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The result is milliseconds per pixel: at 480 dpi it is 300 / 480 = 0.625
                        // ms, so a 1000-pixel scroll takes about 625 ms, slower than the default
                        // scroller.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // Turns off nested scrolling so the list does not pass scroll gestures to an enclosing
        // scrolling parent.
        marksList.setNestedScrollingEnabled(false);
        marksList.setLayoutManager(layoutManagerSlow);

        studentClassList = new ArrayList<>();

        Intent intent = getIntent();
        // These names are sent with the marks and also serve as the database keys for both the
        // student list and the saved upload.
        c_name = intent.getStringExtra("className");
        sec_name = intent.getStringExtra("sectionName");
        sub_name = intent.getStringExtra("subjectName");

        loadStudentList(c_name,sec_name,sub_name);
    }


    /**---------------------------------------------------------------
     *Function to load students list
     * @param c_name Class name
     * @param s_name Section name
     * @param s_name1 Subject name
     * ---------------------------------------------------------------*/
    private void loadStudentList(final String c_name, final String s_name, final String s_name1) {
        // Cleared first so a reload does not append to an earlier list.
        studentClassList.clear();
        // "none" in any of the three names stands for no choice, and the list stays empty; the
        // subject does not affect which students are loaded.
        if((!c_name.equals("none"))&&(!s_name.equals("none"))&&(!s_name1.equals("none"))) {

            showStudentList(c_name, s_name);
        }
    }

    private void showStudentList(String c_name, String s_name) {
        DbHelper helper = new DbHelper(this);
        // The cached student list is keyed by class and section names only.
        String studentlist = helper.readStudentList(c_name,s_name);

        if(studentlist != null && !studentlist.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(studentlist);
                parseStudentJson(jsonObject);

                // The adapter is attached only after parsing; if the cached text is not a JSON
                // object the constructor throws and the list shows nothing.
                adapter = new MarksRecyclerAdapter(this,studentClassList);
                marksList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    private void parseStudentJson(JSONObject jsonObject) {
        try {
            // A missing key on any student makes getString throw and ends the loop, keeping only
            // the students parsed before it.
            JSONArray jsonArray = jsonObject.getJSONArray("student");

            for(int i=0;i<jsonArray.length();i++) {
                JSONObject studentData = jsonArray.getJSONObject(i);

                String studentID = studentData.getString("studentID");
                String studentCode = studentData.getString("studentCode");
                String name = studentData.getString("name");
                String dob = studentData.getString("dob");
                String sex = studentData.getString("sex");
                String religion = studentData.getString("religion");
                String email = studentData.getString("email");
                String phone = studentData.getString("phone");
                String address = studentData.getString("address");
                String presentAddress = studentData.getString("presentAddress");
                String classesID = studentData.getString("classesID");
                String departmentID = studentData.getString("departmentID");
                String sectionID = studentData.getString("sectionID");
                String shift = studentData.getString("shift");
                String roll = studentData.getString("roll");
                String create_date = studentData.getString("create_date");
                String photo = studentData.getString("photo");
                String parentID = studentData.getString("parentID");
                String year = studentData.getString("year");
                String username = studentData.getString("username");
                String password = studentData.getString("password");
                String passingYear = studentData.getString("passingYear");
                String user_status = studentData.getString("user_status");
                String usertype = studentData.getString("usertype");
                String register_no = studentData.getString("register_no");
                String notifyTo = studentData.getString("notifyTo");
                String groupID = studentData.getString("groupID");

                StudentClass studentClass = new StudentClass(studentID,studentCode,name,dob,sex,religion,email,phone,
                        address,presentAddress,classesID,departmentID,sectionID,shift,roll,create_date,photo,parentID
                        ,year,username,password,passingYear,user_status,usertype,register_no,notifyTo,groupID,true,
                        false);

                studentClassList.add(studentClass);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**---------------------------------------------------------------
     *Function to Upload Marks
     * ---------------------------------------------------------------*/
    public void uploadMarks(View view) {
        // This local list shadows the marksList RecyclerView field within this method.
        List<MarksModelClass> marksList = new ArrayList<>();
        for(int i = 0;i<studentClassList.size();i++) {
            StudentClass studentClass = studentClassList.get(i);
            String studentId = studentClass.getStudentID();
            String studentName = studentClass.getName();
            String roll = studentClass.getRoll();
            String mark = "-1";
            // markData is a static array in MarksRecyclerAdapter indexed by row position, so entry
            // i holds the mark for studentClassList.get(i); a row with nothing entered is sent as
            // "-1".
            if(MarksRecyclerAdapter.markData[i] != null) {
                mark = MarksRecyclerAdapter.markData[i];
            }

            MarksModelClass marksModelClass = new MarksModelClass(studentId,roll,studentName,mark);

            marksList.add(marksModelClass);
        }


        SharedPreferences pref = getSharedPreferences("login",Context.MODE_PRIVATE);
        // The teacher id saved at login, or an empty string when none is stored.
        String act_tec = pref.getString("teacherId","");

        MarkJson json = new MarkJson(c_name, sec_name,sub_name,act_tec,marksList);

        // Gson turns MarkJson and its nested MarksModelClass list into one JSON string, which is
        // the exact text that is posted, stored and passed on.
        responseData = new Gson().toJson(json);

        System.out.println("Gson check"+responseData);

        // Offline, the JSON is stored with SYNC_STATUS_FAILED right away; online, postData stores
        // it with a status once the reply arrives.
        if(checkNetworkConnectivity()) {
            postData(responseData);
        }else {
            DbHelper helper = new DbHelper(this);
            helper.saveMarksResponse(responseData,c_name,sec_name,sub_name,DbContract.SYNC_STATUS_FAILED);
        }


        // Starts right after the request is queued and before any reply, so the details screen
        // gets the JSON whatever the upload outcome.
        Intent intent = new Intent(this,MarksHistoryDetailsActivity.class);
        intent.putExtra("json",responseData);
        startActivity(intent);



    }

    private void postData(final String data) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UPLOADURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("SERVER RESPONSE  "+response);
                        System.out.println("SERVER MY DATA "+ data);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("SERVER JSON ERROR"+e.getMessage());
                        }
                        // A reply counts as accepted only when it parses as JSON and has a
                        // "success" key; anything else is stored as failed.
                        if (jsonObject != null && jsonObject.has("success")) {
                            System.out.println("Result json data"+jsonObject.toString());
                            DbHelper helper = new DbHelper(getApplicationContext());
                            helper.saveMarksResponse(data,c_name,sec_name,sub_name,DbContract.SYNC_STATUS_OK);
                        }else {
                            DbHelper helper = new DbHelper(getApplicationContext());
                            helper.saveMarksResponse(data,c_name,sec_name,sub_name,DbContract.SYNC_STATUS_FAILED);

                            // The flag only ever moves from "false" to "true" here, and only on a
                            // rejected reply, not on a network error.
                            String is_order = jobStartPref.getString("ordered","false");
                            if(is_order.equals("false")) {
                                SharedPreferences.Editor editor = jobStartPref.edit();
                                editor.putString("ordered", "true");
                                editor.commit();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("SERVER error "+error.getMessage());
                        // Network failures are stored as failed too, so every posted upload ends
                        // with exactly one saveMarksResponse call from one of the three branches.
                        new DbHelper(getApplicationContext()).saveMarksResponse(data,c_name,sec_name,sub_name,DbContract.SYNC_STATUS_FAILED);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The whole marks JSON is sent as the single form field "Marks".
                Map<String, String> params = new HashMap<>();

                params.put("Marks",data);

                return params;
            }
        };
        VolleyRequest.send(this, stringRequest);
    }

    public boolean checkNetworkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The same check as in MainActivity: no active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
