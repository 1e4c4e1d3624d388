/*
 * Shows the school's teachers in a grid and opens the PIN screen for the one tapped. onCreate
 * prepares a persisted sync job and calls getTeacherDetails. That method fetches the list over
 * Volley when a network is up. With no network, or when the request fails, it falls back to the
 * JSON cached in the local database. Both paths fill the shared teacherList through parseJson
 * before setUpGridView binds it, and when neither source yields a teacher the sync job is
 * scheduled and the activity closes.
 */
package com.lorvefen.primarycms.Activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvefen.primarycms.Adapter.CustomGridAdaper;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.JobScheduler.SyncTeacherList;
import com.lorvefen.primarycms.ModelClass.TeacherClass;
import com.lorvefen.primarycms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private GridView gridView;
    /**
     * Scratch fields that parseJson overwrites for each array element before copying them into a
     * new TeacherClass.
     */
    private String teacherID;
    private String name;
    private String sex;
    private String dob;
    private String designation;
    private String email;
    private String phone;
    private String secID;
    private String religion;
    private String groupID;
    private String photo;
    private String username;
    private String password;
    private String user_status;
    private String usertype;

    public static final String TEACHER_DETAILS_URL = "https://school.example/mkcApi/?action=show_teacherlist";

    /**
     * Filled by parseJson and read by setUpGridView and by readFromLocalStorage's emptiness check;
     * it is only ever appended to and never cleared.
     */
    private List<TeacherClass> teacherList = new ArrayList<>();

    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    /**
     * Identifies the sync job to JobScheduler; scheduling again with the same id replaces a
     * pending job rather than adding a second one.
     */
    private final static int JOB_ID = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gridView = findViewById(R.id.gridview);


        jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(this,SyncTeacherList.class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,componentName);
        // The job waits until any network is available, and setPersisted keeps it scheduled across
        // device reboots.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        // Built here but only handed to the scheduler by performJobforTeacherList, when no teacher
        // list can be loaded.
        jobInfo = builder.build();

        getTeacherDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs only whether a login password is stored, printing a mask instead of its value.
        SharedPreferences pref = getSharedPreferences("login",Context.MODE_PRIVATE);
        String password_s = pref.getString("password","");
        System.out.println("PassMain :"+(password_s.isEmpty() ? "" : "****"));
    }

    /**getTeacherDetails() -  This method send request to server using Volley to get Teacher list and if
     * its not sharedPreference loaded it store in Local Storage
     */
    private void getTeacherDetails() {
        // Holds the "loaded" flag that limits the database write to the first successful fetch.
        final SharedPreferences checkSharedPreferences = getSharedPreferences("teacher_list", Context.MODE_PRIVATE);

        // Without a connection no request is made and the cached copy is used directly.
        if (checkNetworkConnectivity()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    TEACHER_DETAILS_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("Ok_sam");
                                JSONObject jsonResponse = new JSONObject(response);
                                System.out.println("hello");


                                parseJson(jsonResponse);
                                String loaded = checkSharedPreferences.getString("loaded","false");

                                // Only the first successful response is written to the database;
                                // once "loaded" is "true", later responses are shown but the
                                // stored copy stays as it was.
                                if(loaded.equals("false")){
                                    saveToLoaclStorage(jsonResponse.toString(),DbContract.SYNC_STATUS_OK);

                                    SharedPreferences.Editor editor = checkSharedPreferences.edit();
                                    editor.putString("loaded","true");
                                    // commit writes synchronously, so the flag is already saved
                                    // when the callback continues.
                                    editor.commit();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when the body was not valid JSON, in which case the grid
                            // shows whatever teacherList already holds.
                            setUpGridView(teacherList);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request takes the same cached-list path as having no
                            // network.
                            readFromLocalStorage();
                        }
                    }
            );
            VolleyRequest.send(this, stringRequest);
        }else {
            readFromLocalStorage();
        }

    }

    /**parseJson() - This method parse Json coming from server
     * @param response JSON
     */
    private void parseJson(JSONObject response) {
        try {
            // A missing "data" array throws here and leaves teacherList unchanged.
            JSONArray jsonArray = response.getJSONArray("data");

            for(int i = 0; i<jsonArray.length();i++){
                JSONObject jsonData = jsonArray.getJSONObject(i);
                // Every key must be present: getString throws on the first missing one and the
                // catch ends the loop, so teachers before the faulty element stay in the list and
                // the rest are dropped.
                teacherID = jsonData.getString("teacherID");
                name = jsonData.getString("name");
                designation = jsonData.getString("designation");
                dob = jsonData.getString("dob");
                sex = jsonData.getString("sex");
                religion = jsonData.getString("religion");
                email = jsonData.getString("email");
                phone = jsonData.getString("phone");
                photo = jsonData.getString("photo");
                username = jsonData.getString("username");
                password = jsonData.getString("password");
                user_status = jsonData.getString("user_status");
                usertype = jsonData.getString("usertype");
                groupID = jsonData.getString("groupID");
                // The JSON key "departmentID" is stored as secID.
                secID = jsonData.getString("departmentID");

                TeacherClass tc = new TeacherClass(teacherID,name,designation,dob,sex,religion,email,phone,
                        photo,username,password,user_status,usertype,groupID,secID);
                teacherList.add(tc);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**checkNetworkConnectivity() - This method check phone has network for internet connection
     * @return boolean
     */
    public boolean checkNetworkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**saveToLoaclStorage() - This method save teacherList to local storage
     * @param response String
     * @param status int
     */
    private void saveToLoaclStorage(String response, int status) {
        DbHelper helper = new DbHelper(this);
        // Stored under the "TeacherDetails" key, the same key readFromLocalStorage reads back.
        helper.saveToLocalDatabase("TeacherDetails", response, status);
        Toast.makeText(this,"Stored",Toast.LENGTH_SHORT).show();
        helper.close();
    }

    /**readFromLocalStorage() - This method read teacherList from local storage
     */
    private void readFromLocalStorage() {
        DbHelper helper = new DbHelper(this);
        SQLiteDatabase database = helper.getWritableDatabase();

        String teacherJson = helper.readFromLocalDatabase("TeacherDetails",database);
        // The cached JSON comes back as a plain string, so the helper can be closed before
        // parsing.
        helper.close();
        // Null or empty means nothing was ever cached; parsing is skipped and the list size alone
        // decides the outcome.
        if(teacherJson != null && !teacherJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(teacherJson);
                parseJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For example, when nothing is cached and nothing was loaded before, the size is 0, so the
        // user is told to go online, the sync job is queued and the activity finishes instead of
        // showing an empty grid.
        if(teacherList.size()>0) {
            setUpGridView(teacherList);
        }else {
            Toast.makeText(this,"Connect to internet atleast once",Toast.LENGTH_LONG).show();
            performJobforTeacherList();
            finish();
        }
    }

    /**performJobforTeacherList() - This method schedules the teacher list sync job when teacher list is empty
     */
    private void performJobforTeacherList() {
        // schedule returns RESULT_SUCCESS when the job was accepted; a refusal is only logged.
        if(jobScheduler.schedule(jobInfo)!=JobScheduler.RESULT_SUCCESS){
            Log.d("failure"," unable to start");
        }else {
            jobScheduler.schedule(jobInfo);
        }
    }

    /**setUpGridView() - This set teacher list to GridView and it open another Activity on item click
     * @param teacherList List<TeacherClass>
     */
    private void setUpGridView(final List<TeacherClass> teacherList) {
        CustomGridAdaper customGridAdaper = new CustomGridAdaper(this,teacherList);
        gridView.setAdapter(customGridAdaper);

        // The listener uses the list passed in, so position indexes the same list the adapter
        // displays.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes the tapped teacher's photo, name, email, id and password to
                // ActivityUserPin as intent extras.
                Intent intent = new Intent(MainActivity.this, ActivityUserPin.class);
                intent.putExtra("teacher_image",teacherList.get(position).getPhoto());
                intent.putExtra("teacher_name",teacherList.get(position).getName());
                intent.putExtra("teacher_email",teacherList.get(position).getEmail());
                intent.putExtra("teacherId",teacherList.get(position).getTeacherID());
                intent.putExtra("teacher_password",teacherList.get(position).getPassword());

                startActivity(intent);
            }
        });
    }
}
