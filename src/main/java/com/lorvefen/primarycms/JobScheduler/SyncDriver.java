/*
 * Uploads attendance records in the background. Each JSON string in the list is POSTed to
 * UPLOADURL as the form field Attendance. The server reply decides whether the row named in the
 * record's data object is marked SYNC_STATUS_OK or SYNC_STATUS_FAILED through DbHelper. Success
 * and error callbacks both release a shared CountDownLatch, and doInBackground blocks on it, so
 * the task completes only once every request has been answered.
 */
package com.lorvefen.primarycms.JobScheduler;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDriver extends AsyncTask<List<String>,Void,List<String>> {

    /**
     * Used both to dispatch each request and to open a DbHelper inside every response callback.
     */
    Context ctx;
    public static final String UPLOADURL = "https://attendance-server.example/api/insertattandance.php";

    public SyncDriver(Context ctx){
        this.ctx = ctx;
    }

    @Override
    protected List<String> doInBackground(final List<String>... lists) {

        List<String> syncResult= new ArrayList<String>();

        // Only the first list passed to execute() is synchronized
        List<String> syncData = lists[0];
        // the task ends, and the job with it, only once every upload has been answered
        final CountDownLatch uploads = new CountDownLatch(syncData.size());

        // Requests are issued back to back without waiting between them. With an empty list the
        // latch starts at zero and await returns at once.
        for(int i=0;i<syncData.size();i++){

            // Declared final so the listener and getParams below can capture this record.
            final String jsonDATA= syncData.get(i);
            System.out.println("SERVER MY DATA Sync "+ jsonDATA);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOADURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            System.out.println("SERVER RESPONSE Sync  "+ s);
                            System.out.println("SERVER MY DATA Sync "+ jsonDATA);

                            try {

                                JSONObject jsonObject = new JSONObject(s);
                                // The sent record must hold a data object with classesID,
                                // section_id and section_name. If any of these is missing, the
                                // JSONException below skips the database update for that record.
                                JSONObject sentData= (new JSONObject(jsonDATA)).getJSONObject("data");

                                // Only the presence of a success key is tested and its value is
                                // never read. A reply without that key marks the row failed.
                                if(jsonObject.has("success")){
                                    System.out.println("check check jsonDATA "+sentData.toString());
                                    new DbHelper(ctx).updateAttendenceResponse(sentData.getString("classesID"),
                                            sentData.getString("section_id"),
                                            sentData.getString("section_name"),
                                            DbContract.SYNC_STATUS_OK);
                                }else{
                                    new DbHelper(ctx).updateAttendenceResponse(sentData.getString("classesID"),
                                            sentData.getString("section_id"),
                                            sentData.getString("section_name"),
                                            DbContract.SYNC_STATUS_FAILED);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("Result error" + e.getMessage());
                            }
                            // Placed after the try so that a malformed reply or record still
                            // releases the latch instead of leaving await blocked.
                            uploads.countDown();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            System.out.println("SERVER error " + volleyError.getMessage());
                            // A network or HTTP failure leaves the row's sync status unchanged but
                            // still counts as answered.
                            uploads.countDown();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Attendance", jsonDATA);
                    return params;
                }
            };
            VolleyRequest.send(ctx, stringRequest);

        }
        try {
            // If the thread is interrupted, for example by cancel(true), await ends early and the
            // list is returned while uploads are still outstanding.
            uploads.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return syncResult;
    }
}
