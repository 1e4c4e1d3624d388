/*
 * Binds a list of students into result rows showing id, name and roll, with an image for whether
 * each student was marked present. It keeps a reference to the list it is given and reads it at
 * bind time, so later changes to that list show up once the view is refreshed.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.List;

public class AttendanceResultAdapter extends RecyclerView.Adapter<AttendanceResultAdapter.MyViewHolder> {

    List<StudentClass> responseDetails;
    Context ctx;

    public AttendanceResultAdapter(List<StudentClass> responseDetails, Context ctx) {
        this.responseDetails = responseDetails;
        this.ctx = ctx;

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView s_id, s_name, s_roll;
        ImageView s_status;


        public MyViewHolder(View itemView) {
            super(itemView);

            s_id = itemView.findViewById(R.id.s_id);
            s_name = itemView.findViewById(R.id.s_name);
            s_roll = itemView.findViewById(R.id.s_roll);

            s_status = itemView.findViewById(R.id.s_status);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                list_item_attendance_result, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        StudentClass s = responseDetails.get(position);

        holder.s_id.setText(s.getStudentID());
        holder.s_name.setText(s.getName());
        holder.s_roll.setText(s.getRoll());

        // Both branches set the image, so a recycled row never keeps the status image of the
        // student it showed before.
        if (s.isPresent()) {
            holder.s_status.setImageResource(R.drawable.presentimage);
        } else {
            holder.s_status.setImageResource(R.drawable.absentimage);
        }

        responseDetails.size();
    }

    @Override
    public int getItemCount() {
        return responseDetails.size();
    }
}
