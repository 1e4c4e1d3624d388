/*
 * Runs the attendance upload as a scheduled job. onStartJob reads the rows awaiting sync from
 * DbHelper and hands them to a SyncDriver. It returns true so the job stays open until jobFinished
 * is called from onPostExecute on the main thread. When the driver finishes, the syncPref
 * preferences are cleared, the job is ended without rescheduling, and any results are written back
 * as row statuses.
 */
package com.lorvefen.primarycms.JobScheduler;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.Database.DbHelper;

import java.util.List;

public class Synchronization extends JobService {

    SyncDriver driver;

    @Override
    @SuppressLint("StaticFieldLeak")
    public boolean onStartJob(final JobParameters jobParameters) {

        final Context context = getApplicationContext();
        final DbHelper dbHelper = new DbHelper(context);
        final List<String> syncData = dbHelper.readAttendanceResponseSync();

        System.out.println("syncData :"+syncData);

        // The anonymous subclass lets onPostExecute reach jobParameters, context and dbHelper,
        // which is why they are declared final.
        driver = new SyncDriver(getApplication()){
            @Override
            protected void onPostExecute(List<String> results) {
                super.onPostExecute(results);

                Toast.makeText(context,"Job done by dada",Toast.LENGTH_SHORT).show();
                final SharedPreferences myPreference =
                        getSharedPreferences("syncPref",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPreference.edit();
                // clear removes every key in syncPref, and commit writes that change synchronously
                // before the job is reported finished.
                editor.clear();
                editor.commit();
                jobFinished(jobParameters,false);

                // Each result is "classesID`section`name`status"
                for(int i=0;i<results.size();i++){

                    String element = results.get(i);
                    // Each element needs at least four backtick-separated fields, otherwise
                    // reading details[3] throws ArrayIndexOutOfBoundsException.
                    String[] details = element.split("`");
                    System.out.println("check it check"+element);
                    String classesID = details[0];
                    String section = details[1];
                    String Name = details[2];
                    String msg = details[3];

                    // Only the exact text success marks the row OK. Any other status, including a
                    // difference in letter case, marks it failed.
                    if(msg.equals("success")){

                        dbHelper.updateAttendenceResponse(classesID,section,Name,DbContract.SYNC_STATUS_OK);

                        jobFinished(jobParameters,false);
                        Toast.makeText(context,"job finished",Toast.LENGTH_LONG).show();

                    }else{
                        dbHelper.updateAttendenceResponse(classesID,section,Name,DbContract.SYNC_STATUS_FAILED);
                        Toast.makeText(context,"updation failed",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };

        driver.execute(syncData);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (driver != null) {
            // Interrupting the task ends the wait in SyncDriver. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so none of the cleanup in onPostExecute runs.
            driver.cancel(true);
        }
        // Returning false tells the scheduler not to retry this stopped job.
        return false;
    }
}
