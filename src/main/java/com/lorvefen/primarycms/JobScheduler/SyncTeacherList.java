/*
 * Runs as an Android job that fetches the teacher list in the background. onStartJob sends a GET
 * through VolleyRequest and returns at once, and the reply is handled later on Volley's callbacks.
 * A good reply is written to the TeacherDetails table and flagged in the teacher_list preferences,
 * unless that flag already records a stored list. Both callbacks end by calling jobFinished.
 */
package com.lorvefen.primarycms.JobScheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvefen.primarycms.Activity.MainActivity;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;

/**SyncTeacherList - Job scheduled by MainActivity when it has no teacher list; it fetches the list
 * and stores it in Local Storage as MainActivity does, so the next start shows it offline
 */
public class SyncTeacherList extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.TEACHER_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SharedPreferences checkSharedPreferences = getSharedPreferences("teacher_list", Context.MODE_PRIVATE);
                        // Any stored value other than false, such as the true written below, skips
                        // the save; a missing key reads as false.
                        if (checkSharedPreferences.getString("loaded", "false").equals("false")) {
                            DbHelper helper = new DbHelper(SyncTeacherList.this);
                            helper.saveToLocalDatabase("TeacherDetails", response, DbContract.SYNC_STATUS_OK);
                            helper.close();
                            // commit writes at once, so the flag is stored before jobFinished
                            // releases the job.
                            checkSharedPreferences.edit().putString("loaded", "true").commit();
                        }
                        jobFinished(jobParameters, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // true asks the scheduler to run the job again later under its backoff
                        // policy.
                        jobFinished(jobParameters, true);
                    }
                });
        VolleyRequest.send(this, stringRequest);
        // true tells the system the work goes on after this returns, so one of the callbacks must
        // call jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // true asks for the job to be rescheduled if the system stops it before the reply arrives.
        return true;
    }
}
