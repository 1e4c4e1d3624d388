/*
 * Uploads attendance that was saved for later whenever this receiver gets a broadcast. onReceive
 * reads the pending attendance JSON and its class, section, department and period from the
 * "JSON_DATA" preferences. If any JSON is pending, it posts it as the "Attendance" form field. A
 * response carrying "success" marks the matching local attendance record as synced and removes the
 * pending JSON, and any response then sends a "Change Net" broadcast.
 */
package com.lorvefen.primarycms.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkChecker extends BroadcastReceiver {

    public static final String UPLOADURL = "https://school.example/mkcApi/insertattandance.php";

    private String classesID;
    private String sectionID;
    private String className;
    private String departmentID;
    private String speriod;
    private DbHelper db;
    private TeacherUpcomingClassDetails teacherUpcomingClass;
    private String jsonresult;

    private String studentID;
    private String studentCode;
    private String name;
    private String dob;
    private String sex;
    private String religion;
    private String email;
    private String phone;
    private String presentAddress;
    private String address;
    private String shift;
    private String roll;
    private String create_date;
    private String photo;
    private String year;
    private String parentID;
    private String username;
    private String sec_name;

    private Context context;

    String jsonData;

    @Override
    public void onReceive(final Context context, Intent intent) {
         SharedPreferences pref = context.getSharedPreferences("JSON_DATA",Context.MODE_PRIVATE);
         final String JSData = pref.getString("MADE_JSON","");

        // Kept in fields so the response callback, which runs after onReceive returns, can still
        // identify the record to update.
        classesID = pref.getString("MADE_CLASSID","");
        sectionID = pref.getString("MADE_SECID","");
        className = pref.getString("MADE_CLASSNAME","");
        departmentID = pref.getString("MADE_DEPID","");
        speriod = pref.getString("MADE_PREIOD","");

        // An empty string means nothing is waiting, because the success path removes "MADE_JSON".
        if(!JSData.isEmpty()) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    UPLOADURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("SERVER RESPONSE  " + response);
                            System.out.println("SERVER MY DATA " + JSData);

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // An unparseable body, which leaves jsonObject null, and a JSON reply
                            // without "success" both land in the else branch.
                            if (jsonObject != null && jsonObject.has("success")) {

                                DbHelper helper = new DbHelper(context);
                                // The record is matched by class, section and period; the
                                // department and class name read above play no part.
                                helper.updateAttendenceResponse(classesID, sectionID, speriod, DbContract.SYNC_STATUS_OK);
                                // Removing the key keeps the next broadcast from posting the same
                                // attendance again; commit writes it before the broadcast below is
                                // sent.
                                pref.edit().remove("MADE_JSON").commit();

                            } else {
                                // A non-success reply leaves MADE_JSON in place, so a later
                                // broadcast posts it again.
                                Toast.makeText(context, "Attendance already taken!!", Toast.LENGTH_LONG).show();
                            }
                            // Sent after every response, whether or not it parsed, but not after a
                            // network error.
                            context.sendBroadcast(new Intent("Change Net"));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only printed, and the pending JSON stays for the next
                            // broadcast.
                            System.out.println("SERVER error " + error.getMessage());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley sends these as form-encoded body parameters of the POST.
                    Map<String, String> params = new HashMap<>();

                    params.put("Attendance",JSData);
                    return params;
                }
            };
            VolleyRequest.send(context, stringRequest);

        }else {
            Toast.makeText(context,"NO DATA IN HISTORY",Toast.LENGTH_LONG).show();
        }


    }
}
