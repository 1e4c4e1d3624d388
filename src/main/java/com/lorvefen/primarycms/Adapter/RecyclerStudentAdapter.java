/*
 * Binds a list of StudentClass records to attendance rows showing ID, name and roll, each with a
 * present checkbox and a late checkbox. A row's present checkbox writes its state back into the
 * shared StudentClass object, so the list passed in acts as the attendance sheet. It then tells
 * the hosting StudentDetailsActivity which position changed. The context given to the constructor
 * must therefore be a StudentDetailsActivity.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvefen.primarycms.Activity.StudentDetailsActivity;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.List;

public class RecyclerStudentAdapter extends RecyclerView.Adapter<RecyclerStudentAdapter.studentViewHolder> {

    Context context;
    List<StudentClass> studentDetails;
    private final boolean[] present,late;

    public RecyclerStudentAdapter(Context mContext, List<StudentClass> studentDetails) {
        this.context = mContext;
        this.studentDetails = studentDetails;
        present=new boolean[studentDetails.size()];
        late=new boolean[studentDetails.size()];
    }

    @NonNull
    @Override
    public RecyclerStudentAdapter.studentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_itemstudents,parent,false);
        return new studentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerStudentAdapter.studentViewHolder holder, int position) {
        // studentClass and holder are captured by the listener below, so a recycled holder's
        // listener always refers to the student it was last bound to.
        final StudentClass studentClass=studentDetails.get(position);
        holder.stu_id.setText(studentClass.getStudentID());
        holder.stu_name.setText(studentClass.getName());
        holder.stu_roll.setText(studentClass.getRoll());
        // The late box is reset to unchecked on every bind, because its state is not kept anywhere
        // in the model.
        holder.lateBox.setChecked(false);
        // The listener is replaced before the checkbox is set, so the setChecked call below runs
        // against this row's listener and not one left from the holder's previous position. If the
        // recycled checkbox state differs, it fires, writes the same value back and notifies the
        // activity.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies the checkbox into the model, then calls the activity with this position.
                // That cast throws ClassCastException unless the context is a
                // StudentDetailsActivity.
                if (holder.checkBox.isChecked()) {
                    studentClass.setPresent(true);
                }
                else {
                    studentClass.setPresent(false);
                }


                ((StudentDetailsActivity)context).studentattendancecheck(position);
            }
        });
        // Restores the present state from the model, which is the only place it survives scrolling
        // and recycling.
        holder.checkBox.setChecked(studentClass.isPresent());
    }

    @Override
    public int getItemCount() {
        return studentDetails.size();
    }
    public static class studentViewHolder extends RecyclerView.ViewHolder{
        TextView stu_id;
        TextView stu_name;
        TextView stu_roll;
        CheckBox checkBox;
        CheckBox lateBox;
        public studentViewHolder(View itemView) {
            super(itemView);

            stu_id=itemView.findViewById(R.id.tv_stuid);
            stu_name=itemView.findViewById(R.id.tv_stuname);
            stu_roll=itemView.findViewById(R.id.tv_sturoll);
            checkBox=itemView.findViewById(R.id.check_stuaction);
            lateBox=itemView.findViewById(R.id.check_late);

        }
    }

}
