/*
 * Shows a teacher's class routine cards, each with period, room, department, subject, class name
 * and a start time turned from 24-hour into 12-hour form. Binding also formats each row's end time
 * into the shared endTime field and compares the current clock time against it. Tapping a card
 * builds an Intent for the student details screen carrying the row position and its class details
 * object. The Intent goes to the registered click listener, which decides how to launch it.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.StudentDetailsActivity;
import com.lorvefen.primarycms.Interfaces.MyOnClickListner;
import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;
import com.lorvefen.primarycms.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DashboardRecyclerAdapter extends RecyclerView.Adapter<DashboardRecyclerAdapter.DashboardHolder> {

    private Context tContext;
    private List<TeacherUpcomingClassDetails> teacherUpcomingClassDetailsList;
    /**
     * Shared by all rows and overwritten on each successful bind, so it holds the end time of the
     * row bound most recently, not of any particular card.
     */
    String endTime;

    /**
     * Must be set before a card is tapped; onClick calls it without a null check.
     */
    MyOnClickListner listner;

    public void setOnItemClickListener(MyOnClickListner listnerEvent) {
        listner = listnerEvent;

    }

    public static class DashboardHolder extends RecyclerView.ViewHolder {

        TextView tv_class_name, room_no, tv_time, department, subject_name,
                classes_name;
        CardView card_routen;
        TextView section_name;
        View itemView;

        public DashboardHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.tv_class_name = itemView.findViewById(R.id.class_name);

            room_no = itemView.findViewById(R.id.room_no);
            tv_time = itemView.findViewById(R.id.time);

            department = itemView.findViewById(R.id.department);
            subject_name = itemView.findViewById(R.id.subject_name);
            classes_name = itemView.findViewById(R.id.classes_name);
            card_routen = itemView.findViewById(R.id.card_routen);

        }
    }

    public DashboardRecyclerAdapter(Context tContext, List<TeacherUpcomingClassDetails> teacherUpcomingClassDetailsList) {
        this.tContext = tContext;
        this.teacherUpcomingClassDetailsList = teacherUpcomingClassDetailsList;
    }

    @NonNull
    @Override
    public DashboardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_dashboard_items, parent, false);
        return new DashboardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardHolder holder, final int position) {
        holder.tv_class_name.setText(teacherUpcomingClassDetailsList.get(position).getSperiod());

        holder.room_no.setText(teacherUpcomingClassDetailsList.get(position).getRoomNo());


        // Input is 24-hour time and output is 12-hour time with a marker, so "14:05" becomes
        // "02:05 PM"; the marker text follows the default locale.
        SimpleDateFormat input = new SimpleDateFormat("HH:mm");
        SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
        try {
            Date startDate = input.parse(teacherUpcomingClassDetailsList.get(position).getStart_time());                 // parse input
            Date endDate = input.parse(teacherUpcomingClassDetailsList.get(position).getEnd_time());

            String startTime = output.format(startDate);
            endTime = output.format(endDate);
            holder.tv_time.setText(startTime);    // format output
            System.out.println("DATA" + startTime);
        } catch (ParseException e) {
            e.printStackTrace();

        }


        // Compares the current time and endTime as clock times only, with the date dropped. If
        // no row has parsed yet, endTime is null and parse throws NullPointerException, which
        // this catch does not handle.
        Date date = Calendar.getInstance().getTime();
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        String currentTime = timeFormat.format(date);
        try {
            timeFormat.parse(currentTime).after(timeFormat.parse(endTime));
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }


        holder.department.setText(teacherUpcomingClassDetailsList.get(position).getDepartment());
        holder.subject_name.setText(teacherUpcomingClassDetailsList.get(position).getSubject_name());
        holder.classes_name.setText(teacherUpcomingClassDetailsList.get(position).getClassname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(tContext, StudentDetailsActivity.class);
                // position is the final parameter captured at bind time, so the extra carries the
                // position the card had when it was last bound.
                intent.putExtra("position", position);
                // Passing the model object as an extra needs TeacherUpcomingClassDetails to be
                // Serializable or Parcelable, which the putExtra overload requires.
                intent.putExtra("TeacherUpcomingClass", teacherUpcomingClassDetailsList.get(position));
                listner.Myclick(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return teacherUpcomingClassDetailsList.size();
    }
}
