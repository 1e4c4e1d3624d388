/*
 * Fills a plain list view with upcoming class rows showing class id, class name, room number and
 * start time from the given list.
 */
package com.lorvefen.primarycms.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;
import com.lorvefen.primarycms.R;

import java.util.List;

public class  CustomAdapter extends BaseAdapter {
    private  Context tContext;
    private List<TeacherUpcomingClassDetails> teacherUpcomingClassDetailsList;
    LayoutInflater layoutInflater;

    public CustomAdapter(Activity tContext, List<TeacherUpcomingClassDetails> teacherUpcomingClassDetailsList) {
        tContext = tContext;
        this.teacherUpcomingClassDetailsList = teacherUpcomingClassDetailsList;
        layoutInflater = LayoutInflater.from(tContext);
    }

    @Override
    public int getCount() {
        return teacherUpcomingClassDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherUpcomingClassDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over, at the cost of inflating each time.
        View v = layoutInflater.inflate(R.layout.list_itemdashboard, parent, false);
        TeacherUpcomingClassDetails teacherUpcomingClassDetails = teacherUpcomingClassDetailsList.get(position);
        ((TextView) v.findViewById(R.id.t_classid)).setText(teacherUpcomingClassDetails.getClassesID());
        ((TextView) v.findViewById(R.id.t_classt)).setText(teacherUpcomingClassDetails.getClassname());
        ((TextView) v.findViewById(R.id.t_roomno)).setText(teacherUpcomingClassDetails.getRoomNo());
        ((TextView) v.findViewById(R.id.t_starttime)).setText(teacherUpcomingClassDetails.getStart_time());

        return v;
    }
}
