/*
 * Fetches student lists from the server in the background and caches each response in SQLite. For
 * each index it pairs a class id with a department id and queues a Volley GET. On success it
 * stores the response through DbHelper.saveAllStudentList, keyed by that pair, and
 * DbHelper.readStudentList later reads with the same pair.
 */
package com.lorvefen.primarycms.BackgroundService;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvefen.primarycms.Database.DbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStudnetList extends AsyncTask<List<String> ,Void,Void> {

    Context context;

    public DownloadStudnetList(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final List<String> ...param) {

        // Callers must pass at least three lists, in class, section, department order. The
        // department list must be at least as long as the class list.
        final List<String> class_id=param[0];
        final List<String> section_id=param[1];
        final List<String> department_id=param[2];
        System.out.println("class_size :"+param.toString());
        // doInBackground only queues requests and returns. Responses arrive later through the
        // Volley listeners, so completion of the task does not mean the data is stored.
        for(int i=0;i<class_id.size();i++){
            final String cid = class_id.get(i);
            final String did = department_id.get(i);
            String URL="https://school-portal.example/api/?action=get_student&classId=" + cid+ "&dep_id=" + did;
            System.out.println("URL123 :"+URL);
            StringRequest jreq = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Parsing first means a body that is not a JSON object is logged and not
                        // stored. A valid one is re-serialised by toString before saving.
                        JSONObject jsonObject=new JSONObject(response);
                        // Each response inserts a new row, so repeated downloads add rows rather
                        // than replacing them; readStudentList returns the last matching one.
                        DbHelper dbHelper=new DbHelper(context);
                        dbHelper.saveAllStudentList(jsonObject.toString(),cid,did);
                    } catch (JSONException e) {
                        System.out.println("db check "+e.getMessage());
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures are only logged; nothing is retried or stored.
                    System.out.println("db check "+error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Left empty because the ids travel in the query string of this GET.
                    Map<String, String> params = new HashMap<>();

                    return params;
                }
            };
            VolleyRequest.send(context, jreq);
        }

        return null;
    }
}
