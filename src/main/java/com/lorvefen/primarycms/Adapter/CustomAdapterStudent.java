/*
 * Shows students in a plain list with a checkbox per row that both shows and edits each student's
 * present flag. Ticking a box writes straight into the StudentClass object held in the list, so
 * the caller's list carries the attendance choices with no separate save step.
 */
package com.lorvefen.primarycms.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.List;

public class CustomAdapterStudent extends BaseAdapter {
    private Context tContext;
    private List<StudentClass> studentClassList;
    LayoutInflater layoutInflater;
   Activity activity;
    public CustomAdapterStudent(Activity tContext, List<StudentClass> studentClassList) {
        this.tContext = tContext;
        this.studentClassList = studentClassList;
        layoutInflater = LayoutInflater.from(tContext);
    }

    @Override
    public int getCount() {
        return studentClassList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Inflates a fresh row on every call, so each checkbox is set from its student's present
       // state whenever a row is rebuilt.
       View v = layoutInflater.inflate(R.layout.list_itemstudents, parent, false);
       final StudentClass studentClass = studentClassList.get(position);
        ((TextView) v.findViewById(R.id.tv_stuid)).setText(studentClassList.get(position).getStudentID());
        ((TextView) v.findViewById(R.id.tv_stuname)).setText(studentClassList.get(position).getName());
        ((TextView) v.findViewById(R.id.tv_sturoll)).setText(studentClassList.get(position).getRoll());
        ((CheckBox) v.findViewById(R.id.check_stuaction)).setChecked(studentClass.isPresent());
        ((CheckBox) v.findViewById(R.id.check_stuaction)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // studentClass is the final local captured for this row, so each checkbox updates
                // only its own student.
                studentClass.setPresent(isChecked);
            }
        });

        return v;
    }

}
