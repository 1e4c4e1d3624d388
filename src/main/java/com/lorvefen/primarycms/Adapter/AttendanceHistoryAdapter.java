/*
 * Shows saved attendance records as a list. Each row's class id and period come from two parallel
 * lists. The third list holds a backtick-joined string of a JSON payload, a date and a sync flag,
 * and binding splits it to fill the date and pick the sync icon. Tapping a row parses the JSON
 * into the shared student list and class name. It then packs them with the period into an Intent
 * and hands that to the registered click listener instead of starting the activity itself.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.AttendanceResult;
import com.lorvefen.primarycms.Interfaces.MyOnClickListner;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.HistoryViewHolder> {

    /**
     * The three lists are read at the same position, so cID and periodList must hold at least as
     * many entries as historyData, whose size is the item count.
     */
    List<String> cID, historyData, periodList;
    Context context;
    /**
     * Refilled by prepareList on every row tap, so it only holds the students of the last tapped
     * record; the Intent receives this same ArrayList.
     */
    public List<StudentClass> studentClassList;

    /**
     * Set from the last parsed record; it keeps its previous value, or null, when parsing fails
     * before the classes field is read.
     */
    String className;

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView h_cid, h_date, h_period;
        ImageView h_sync;
        View v;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            h_cid = itemView.findViewById(R.id.h_cId);
            h_date = itemView.findViewById(R.id.h_date);

            h_period = itemView.findViewById(R.id.h_period);

            h_sync = itemView.findViewById(R.id.h_sync);
            v = itemView;
        }
    }

    public AttendanceHistoryAdapter(List<String> cID, List<String> periodList, List<String> historyData, Context context) {
        this.cID = cID;
        this.periodList  = periodList;
        this.historyData = historyData;
        this.context = context;
        studentClassList = new ArrayList<>();
    }

    /**
     * Must be set before any row is tapped; the click handler calls it without a null check.
     */
    MyOnClickListner listner;
    public  void setOnItemClickListener(MyOnClickListner listnerEvent){
        listner=listnerEvent;

    }


    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_parent, parent, false);
        return new HistoryViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, final int position) {


        holder.h_cid.setText(cID.get(position));
        holder.h_period.setText(periodList.get(position));


        System.out.println("historyData :" + periodList.get(position));

        // Entry layout: json parts ` date ` sync flag
        String[] data = historyData.get(position).split("`", -1);
        String json = "";
        // Every part except the last two is joined back with no separator. With the -1 limit, an
        // entry "J`d`0" gives json "J", date "d" and sync "0". Backticks inside the JSON itself
        // are lost, and an entry with no backtick makes data.length - 2 negative, which throws.
        for (int i = 0; i < data.length - 2; i++) {
            json += data[i];

        } System.out.println("testing " +json);
        String date = data[data.length - 2];
        String sync = data[data.length - 1];

        holder.h_date.setText(date);
        System.out.println("sync :" + sync);
        // Only the exact string "0" selects ic_action_name; any other flag, including an empty
        // one, selects ic_action_absent.
        if (sync.equals("0")) {

            System.out.println("Result json data sync" + sync);

            holder.h_sync.setImageResource(R.drawable.ic_action_name);
        } else {
            holder.h_sync.setImageResource(R.drawable.ic_action_absent);
        }

        // Copied into a final local so the anonymous listener can capture it; each row's listener
        // keeps its own JSON.
        final String jsonStr = json;
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepareList must run first, because the Intent extras below read the list and
                // class name it fills.
                prepareList(jsonStr);
                Intent intent = new Intent(context, AttendanceResult.class);
                System.out.println("list test" + studentClassList.size());
                // The cast holds because the field is created as an ArrayList, which is
                // Serializable.
                intent.putExtra("studentList", (Serializable) studentClassList);
                intent.putExtra("className", className);
                intent.putExtra("speriod",periodList.get(position));
                listner.Myclick(intent);
                System.out.println("adapter position " +  periodList.get(position));

            }
        });
    }

    /**
     * Expects an object with a data object holding classes and a student array. getString coerces
     * values to text, so an is_present of 1 or "1" marks a student present, and anything else
     * marks them absent.
     */
    private void prepareList(String jsonStr) {

        // Cleared first so students from an earlier tap do not pile up; on a JSONException the
        // list keeps only the students added before the failure.
        studentClassList.clear();

        try {
            JSONObject jObj = new JSONObject(jsonStr);
            System.out.println("PRINT THIS " + jObj.toString());
            JSONObject dataObj = jObj.getJSONObject("data");
            className = dataObj.getString("classes");
            JSONArray studentArr = dataObj.getJSONArray("student");
            System.out.println("student array length " + studentArr);
            for (int i = 0; i < studentArr.length(); i++) {
                JSONObject studentObj = studentArr.getJSONObject(i);

                String sId = studentObj.getString("studentId");
                String sStudentName = studentObj.getString("studentName");
                String sRoll = studentObj.getString("studentRoll");
                String sDepartmentId = studentObj.getString("depertmentId");

                String sIsPresent = studentObj.getString("is_present");

                StudentClass studentClass = new StudentClass(sId, sStudentName, sRoll, sDepartmentId);
                if (sIsPresent.equals("1")) {
                    studentClass.setPresent(true);

                } else {
                    studentClass.setPresent(false);
                }
                studentClassList.add(studentClass);

            }
            System.out.println("his list" + studentClassList.size());
        }catch (JSONException e){
            e.printStackTrace();
            System.out.println("ERROR History "+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return historyData.size();
    }

}
