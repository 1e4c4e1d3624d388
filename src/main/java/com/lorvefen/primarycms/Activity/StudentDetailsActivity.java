/*
 * Shows the students of one scheduled class and records their attendance, using a local database
 * when the network is unavailable. onCreate reads the class passed in the launching intent, fills
 * the header views and calls ClassesAndStudentDetails. That method downloads the student list, or
 * reads the cached copy when offline or after a network error. parseJson appends each student to
 * studentClassList, the list the RecyclerStudentAdapter was built over. sendRecords turns that
 * list into attendance JSON through prepareJson and either posts it with postData or stores it
 * locally with a failed sync status, then opens the result screen with the list.
 */
package com.lorvefen.primarycms.Activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lorvefen.primarycms.Adapter.RecyclerStudentAdapter;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.JobScheduler.Synchronization;
import com.lorvefen.primarycms.ModelClass.Data;
import com.lorvefen.primarycms.ModelClass.Info;
import com.lorvefen.primarycms.ModelClass.StudentAttendanceClass;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;
import com.lorvefen.primarycms.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selected class, the student list and the network and database plumbing as fields, so
 * every callback reads the same state; Volley delivers its callbacks on the main thread, so these
 * fields are only touched from there.
 */
public class StudentDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;

     private String sec_name;

    /**
     * Scratch fields filled one student at a time by parseJson; classesID, departmentID and
     * sectionID also serve as the keys for stored attendance records, so they end up holding
     * whatever the last parsed student carried.
     */
    private String studentID, studentCode, name, dob, sex, religion, email, phone, address, presentAddress, classesID, departmentID, sectionID;
    private String shift, roll, create_date, photo, parentID, year, username, password, passingYear, user_status, usertype, register_no, notifyTo, groupID;
    RecyclerView listView;
    ImageButton backButton;
    String jsonData;
    Button button1_stu;
    Button stu_submit;
    RecyclerStudentAdapter adapter;
    private CheckBox chk_box_all;
    /**
     * speriod comes from getSperiod and keys the stored attendance records, while the result
     * screen receives the subject name under the extra name "speriod".
     */
    private String className, speriod, Sub_id;
    /**
     * Endpoint that postData sends the attendance form to.
     */
    public static final String UPLOADURL = "https://school.example/api/insertattandance.php";
    private final String UPLOAD_STUDENT_ATTENDENCE_URL = "";
    private TeacherUpcomingClassDetails teacherUpcomingClass;
    private TextView t_classt, t_starttime, t_endtime, t_roomno, t_classid, t_section;

    String[] studentdetails = new String[]{"id", "name", "roll", "action"};
    CheckBox check_stuaction;
    private String subjectId;
    /**
     * Single list shared with the adapter and passed to the result screen; parseJson only appends
     * to it, so each load adds rows after any already present.
     */
    private List<StudentClass> studentClassList = new ArrayList<>();

    /**
     * Identifier for the sync job described in onCreate; JobScheduler treats another job with the
     * same id as the same job.
     */
    private static final int JOB_ID = 101;
    SharedPreferences jobStartPref;
    private String depertmentId;
    SharedPreferences studentListPref;
    private JobInfo jobInfo;
    private JobScheduler jobScheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_details);
        chk_box_all = findViewById(R.id.chk_box_all);
        jobStartPref = getSharedPreferences("syncPref", MODE_PRIVATE);

        // Describes a job run by Synchronization that may start on any network type; the built
        // JobInfo and the scheduler are kept in fields.
        ComponentName componentName = new ComponentName(this, Synchronization.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true); // keep the job enabled when device is rebooted.
        jobInfo = builder.build();
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent intent_stu_details = getIntent();
        // The adapter wraps studentClassList before any student is loaded; rows appear once
        // parseJson has filled the list and setAdapter is called.
        adapter = new RecyclerStudentAdapter(this, studentClassList);
        // Requires the launching intent to carry a serializable TeacherUpcomingClassDetails under
        // this key; an intent with no extras makes this line throw.
        teacherUpcomingClass = (TeacherUpcomingClassDetails) intent_stu_details.getExtras().getSerializable("TeacherUpcomingClass");
        subjectId = teacherUpcomingClass.getSubjectID();

        studentListPref = getSharedPreferences("studentClassList", MODE_PRIVATE);

        backButton = findViewById(R.id.backButton);
        listView = findViewById(R.id.list_stu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(true);
        listView.setItemAnimator(new DefaultItemAnimator());
        stu_submit = findViewById(R.id.stu_submit);

        t_classt = findViewById(R.id.t_classt);
        t_roomno = findViewById(R.id.t_roomno);
        t_starttime = findViewById(R.id.t_starttime);

        t_classt.setText(teacherUpcomingClass.getClassname());
        t_roomno.setText(teacherUpcomingClass.getRoomNo());

        // Converts the 24-hour start time to a 12-hour one, e.g. "14:30" is printed as "02:30 PM",
        // with the AM/PM marker following the default locale; a malformed time is only logged and
        // the view keeps its layout text.
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        SimpleDateFormat s2 = new SimpleDateFormat("hh:mm a");
        try {
            Date newTime = s.parse(teacherUpcomingClass.getStart_time());
            String newTimeformatted = s2.format(newTime);
            t_starttime.setText(newTimeformatted);
            System.out.println("DATA" + newTimeformatted);
        } catch (ParseException e1) {

            e1.printStackTrace();
        }
        // Copies the class keys into fields so the load, the cache and sendRecords can use them;
        // parseJson later overwrites classesID, sectionID and departmentID.
        classesID = teacherUpcomingClass.getClassesID();
        sectionID = teacherUpcomingClass.getSectionID();
        className = teacherUpcomingClass.getClassname();
        departmentID = teacherUpcomingClass.getDepartmentsID();
        speriod = teacherUpcomingClass.getSperiod();
        sec_name = teacherUpcomingClass.getSection_name();
        Sub_id = teacherUpcomingClass.getSubjectID();

        // Starts the load; the list stays empty until the asynchronous callback or the cache read
        // fills it.
        ClassesAndStudentDetails(classesID, sectionID, departmentID, speriod);

    }

    /**
     * True only when an active network exists and reports connected; a null active network counts
     * as offline.
     */
    public boolean checkNetworkConnectivity() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    private void ClassesAndStudentDetails(final String classid, final String sectionid, final String departmentID, final String speriod) {
        // Only the class id, the Sub_id field and the department id go into the query; sectionid
        // is used only for the cache bookkeeping below.
        final String STUDENT_DETAILS_LIST_URL = "https://school.example/api/?action=get_student_bysubjectassign&classId="+ classid+"&subid="+Sub_id+"&depertsid="+departmentID ;

        // Offline devices skip the request and go straight to the cached list.
        if (checkNetworkConnectivity()) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, STUDENT_DETAILS_LIST_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the response carries student credentials, so only its size is logged
                        System.out.println("response : " + response.length());
                        System.out.println("URL" + STUDENT_DETAILS_LIST_URL);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A response whose success flag is false shows a toast and leaves the
                            // list as it was; malformed JSON is only logged.
                            if (obj.getBoolean("success")) {

                                parseJson(obj);
                                // Caches the response when nothing was cached yet, or when both
                                // the stored class id and the stored section id differ from this
                                // class. Example: stored class 5 section A, now class 6 section A;
                                // the sections match, so the cache is not rewritten.
                                if (studentListPref.getString("loaded", "false").equals("false") || (!studentListPref.getString("CLASSID", "false").equals(classid) && !studentListPref.getString("SECTIONID", "false").equals(sectionid))) {

                                    // Stores the raw response keyed by class and department, the
                                    // same keys readFromLocalStorage looks up.
                                    saveToLocalStorage(obj.toString(),classid,departmentID);
                                    SharedPreferences.Editor editor = studentListPref.edit();
                                    editor.putString("loaded", "true");
                                    editor.putString("CLASSID",classid);
                                    editor.putString("SECTIONID", sectionid);
                                    editor.putString("DEPARTMENTID", departmentID);
                                    // commit writes synchronously, so the flags are on disk before
                                    // the list is shown.
                                    editor.commit();
                                }


                                System.out.println("studentclasslist : " + studentClassList.size());

                                // Setting the adapter only after parsing makes the filled list
                                // appear.
                                listView.setAdapter(adapter);

                            } else {
                                Toast.makeText(StudentDetailsActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, such as a timeout or an HTTP error status, falls back
                        // to the cached list for the same class and department.
                        readFromLocalStorage(classid, departmentID);
                    }
                }) {


            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        // VolleyRequest.send queues the request; the listeners above run later.
        VolleyRequest.send(this, stringRequest);
        } else {
            readFromLocalStorage(classid,departmentID);
        }
    }

    /**
     * Opens a helper per call and closes it after writing, so no database handle outlives the
     * save.
     */
    private void saveToLocalStorage(String json, String classId, String departmentId) {
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.saveAllStudentList(json,classId,departmentId);
        dbHelper.close();
    }

    /**
     * A null or empty cache leaves the list blank without any message; otherwise the stored
     * response is parsed exactly like a live one.
     */
    private void readFromLocalStorage(String classId, String departmentId) {
        DbHelper dbHelper = new DbHelper(this);
        String json = dbHelper.readStudentList(classId,departmentId);
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                parseJson(jsonObject);
                listView.setAdapter(adapter);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the "student" array and appends one StudentClass per entry. getString throws if any
     * listed key is missing, which ends the loop early but keeps the students already added. Each
     * student is created with the two trailing flags set to false and true.
     */
    private void parseJson(JSONObject object) {

        try {
            JSONArray array = object.getJSONArray("student");

            for (int i = 0; i < array.length(); i++) {

                JSONObject classesAndStudent = array.getJSONObject(i);

                studentID = classesAndStudent.getString("studentID");
                studentCode = classesAndStudent.getString("studentCode");
                name = classesAndStudent.getString("name");
                dob = classesAndStudent.getString("dob");
                sex = classesAndStudent.getString("sex");
                religion = classesAndStudent.getString("religion");
                email = classesAndStudent.getString("email");
                phone = classesAndStudent.getString("phone");
                address = classesAndStudent.getString("address");
                presentAddress = classesAndStudent.getString("presentAddress");
                // These three assignments replace the class-level fields set in onCreate, so
                // attendance records saved later use the last student's values.
                classesID = classesAndStudent.getString("classesID");
                departmentID = classesAndStudent.getString("departmentID");
                sectionID = classesAndStudent.getString("sectionID");
                shift = classesAndStudent.getString("shift");
                roll = classesAndStudent.getString("roll");
                create_date = classesAndStudent.getString("create_date");
                photo = classesAndStudent.getString("photo");
                parentID = classesAndStudent.getString("parentID");
                year = classesAndStudent.getString("year");
                username = classesAndStudent.getString("username");
                password = classesAndStudent.getString("password");
                passingYear = classesAndStudent.getString("passingYear");
                user_status = classesAndStudent.getString("user_status");
                usertype = classesAndStudent.getString("usertype");
                register_no = classesAndStudent.getString("register_no");
                notifyTo = classesAndStudent.getString("notifyTo");
                groupID = classesAndStudent.getString("groupID");

                StudentClass studentClass = new StudentClass(studentID,studentCode,name,dob,sex,religion,email,phone,address,presentAddress,
                        classesID,departmentID,sectionID,shift,roll,create_date,photo,parentID,year,username,password,passingYear,user_status, usertype,
                        register_no,notifyTo,groupID, false, true);

                studentClassList.add(studentClass);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns to the dashboard, reusing an existing instance and clearing activities above it,
     * then closes this screen.
     */
    public void backButtonAction(View view) {
        Intent intent = new Intent(this, TeacherDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Builds the result intent first so the offline branch can open it; the Serializable cast
     * holds because studentClassList is always an ArrayList.
     */
    public void sendRecords(View view) {
        Intent intent = new Intent(this, AttendanceResult.class);
        intent.putExtra("studentList", (Serializable) studentClassList);
        intent.putExtra("className", teacherUpcomingClass.getClassname());
        intent.putExtra("speriod", teacherUpcomingClass.getSubject_name());

        // prepareJson also snapshots the JSON and class keys into the JSON_DATA preferences before
        // either branch runs.
        String json = prepareJson();

        if (checkNetworkConnectivity()) {

            postData(json);

        } else {
            // Offline, an existing stored record for the same class, section, period and
            // department means attendance was already taken; only when none exists is the new one
            // saved as failed-to-sync and the result screen opened.
            String savedJson = new DbHelper(this).readAttendanceRecords(classesID, sectionID, speriod, departmentID);
            System.out.println("json_att123: " + savedJson);
            if (savedJson.isEmpty()) {
                new DbHelper(this).saveAttendanceResponse(json, classesID, sectionID, speriod, departmentID, DbContract.SYNC_STATUS_FAILED);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "Attendance already taken!!", Toast.LENGTH_LONG).show();
                Intent dashboardIntent = new Intent(this, TeacherDashboardActivity.class);
                startActivity(dashboardIntent);
                finish();
            }
        }
    }


    /**
     * Posts the attendance JSON as a form field and routes on the reply. A "success" key saves it
     * with SYNC_STATUS_OK. A "notinsert" key saves nothing and returns to the dashboard. Anything
     * else, including an unparseable body, saves it as SYNC_STATUS_FAILED. Only the presence of
     * each key is checked, not its value.
     */
    private void postData(final String jsonStr) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOADURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The intent is built inside the callback because postData has no result
                        // intent of its own.
                        final Intent intent = new Intent(StudentDetailsActivity.this, AttendanceResult.class);

                        intent.putExtra("studentList", (Serializable) studentClassList);
                        intent.putExtra("className", teacherUpcomingClass.getClassname());
                        intent.putExtra("speriod", teacherUpcomingClass.getSubject_name());

                        System.out.println("SERVER RESPONSE  " + response);
                        System.out.println("SERVER MY DATA " + jsonStr);
                        // Stays null when the body is not JSON, which sends the reply to the
                        // failed branch below.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null && jsonObject.has("success")) {
                            new DbHelper(getApplicationContext()).saveAttendanceResponse(jsonStr, classesID, sectionID, speriod, departmentID, DbContract.SYNC_STATUS_OK);
                            startActivity(intent);
                            finish();
                        } else if (jsonObject != null && jsonObject.has("notinsert")) {
                            Toast.makeText(StudentDetailsActivity.this, "Attendance already taken!!", Toast.LENGTH_LONG).show();
                            Intent dashboardIntent = new Intent(StudentDetailsActivity.this, TeacherDashboardActivity.class);
                            startActivity(dashboardIntent);
                            finish();

                        } else {
                            new DbHelper(getApplicationContext()).saveAttendanceResponse(jsonStr, classesID, sectionID, speriod, departmentID, DbContract.SYNC_STATUS_FAILED);
                            startActivity(intent);
                            finish();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("SERVER error " + error.getMessage());
                        // A transport error is handled like a failed insert: the record is kept
                        // locally as failed and the result screen still opens.
                        new DbHelper(getApplicationContext()).saveAttendanceResponse(jsonStr, classesID, sectionID, speriod, departmentID, DbContract.SYNC_STATUS_FAILED);
                        Intent intent = new Intent(StudentDetailsActivity.this, AttendanceResult.class);
                        intent.putExtra("studentList", (Serializable) studentClassList);
                        intent.putExtra("className", teacherUpcomingClass.getClassname());
                        intent.putExtra("speriod", teacherUpcomingClass.getSubject_name());
                        startActivity(intent);
                        finish();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Attendance", jsonStr);
                System.out.println("ATTT"+params);
                return params;
            }
        };
        VolleyRequest.send(this, stringRequest);
    }


    /**
     * Maps each student to an attendance row, with present as "1" and absent as "0". It wraps the
     * rows and the class details in Info and Data, then serialises the result with Gson. Example:
     * three students with the second unchecked give att values "1", "0", "1" in list order.
     */
    private String prepareJson() {
        List<StudentAttendanceClass> attendanceClass = new ArrayList<>();
        for (int i = 0; i < studentClassList.size(); i++) {
            StudentClass studentClass = studentClassList.get(i);
            String att = studentClass.isPresent() ? "1" : "0";
            StudentAttendanceClass studentAttendance = new StudentAttendanceClass(studentClass.getStudentID(), studentClass.getName(),
                    studentClass.getRoll(), studentClass.getDepartmentID(), att);
            attendanceClass.add(studentAttendance);

        }

        // Class details here come from teacherUpcomingClass, not from the fields that parseJson
        // overwrote.
        Info info = new Info(teacherUpcomingClass.getClassesID(), teacherUpcomingClass.getClassname(),
                teacherUpcomingClass.getSection_name(), teacherUpcomingClass.getSectionID(), teacherUpcomingClass.getTeacherID(),
                teacherUpcomingClass.getSubject_name(), teacherUpcomingClass.getDepartmentID(), teacherUpcomingClass.getSubjectID(), attendanceClass);
        Data data = new Data("All List", true, info);
        Gson gson = new Gson();
        String json = gson.toJson(data);

        // Keeps the last prepared JSON and its class keys under JSON_DATA; each call replaces the
        // previous snapshot.
        SharedPreferences prefs = getSharedPreferences("JSON_DATA", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("MADE_JSON", json);
        editor.putString("MADE_CLASSID", classesID);
        editor.putString("MADE_SECID", sectionID);
        editor.putString("MADE_CLASSNAME", className);
        editor.putString("MADE_DEPID", departmentID);
        editor.putString("MADE_PREIOD", speriod);
        editor.putString("MADE_SEC_NMAE", sec_name);
        editor.commit();
        System.out.println("dataset printing  " + json);
        return json;
    }


    /**
     * Takes a list position; i must lie within studentClassList, or get throws
     * IndexOutOfBoundsException.
     */
    public void studentattendancecheck(final int i) {
        if (studentClassList.get(i).isPresent()) {
            studentClassList.get(i).setPresent(true);
            System.out.println(" checking my data" + studentClassList.get(i).getName() + " aa " + studentClassList.get(i).isPresent());
        }
        else {
            studentClassList.get(i).setPresent(false);
            System.out.println(" checking my data" + studentClassList.get(i).getName() + " " + studentClassList.get(i).isPresent());

        }


    }
    /**
     * Opens the dashboard without clearing the back stack, unlike backButtonAction, and closes
     * this screen.
     */
    public void backButton(View view) {
        Intent dashboardIntent = new Intent(this, TeacherDashboardActivity.class);
        startActivity(dashboardIntent);
        finish();
    }

    private void studentattendancechecktwo(final int i) {
        if (studentClassList.get(i).isPresent()) {
            studentClassList.get(i).setPresent(true);
            System.out.println(" checking my data" + studentClassList.get(i).getName() + " aa " + studentClassList.get(i).isPresent());
        }
        else {
            studentClassList.get(i).setPresent(false);
            System.out.println(" checking my data" + studentClassList.get(i).getName() + " " + studentClassList.get(i).isPresent());

        }
    }
}
