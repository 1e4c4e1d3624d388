/*
 * Feeds an ExpandableListView with a weekly timetable. Each group is a day name from dayOfWeek,
 * and its children are the TeacherUpcomingClassDetails entries stored under that same string in
 * day_routine. Group views show the day. Child views show the start time converted from 24-hour to
 * 12-hour form, plus class, subject, department and period. Both collections are read on every
 * call, so they must stay consistent with what the list last displayed.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorvefen.primarycms.ModelClass.TeacherUpcomingClassDetails;
import com.lorvefen.primarycms.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutineAdapter extends BaseExpandableListAdapter {

    Context context;
    List<String> dayOfWeek;
    HashMap<String,ArrayList<TeacherUpcomingClassDetails>> day_routine;

    public RoutineAdapter(List<String> dayOfWeek, HashMap<String,ArrayList<TeacherUpcomingClassDetails>> day_routine, Context context) {
        this.dayOfWeek = dayOfWeek;
        this.day_routine = day_routine;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return dayOfWeek.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every day in dayOfWeek needs a key in day_routine. For a missing key, get returns null
        // and size throws NullPointerException.
        String day = dayOfWeek.get(groupPosition);
        return day_routine.get(day).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dayOfWeek.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return  day_routine.get(dayOfWeek.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds reporting false: an id does not
        // follow its item when the lists are reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout parameters declared on the root of routine_day are
            // not applied; the same holds for day_row below.
            convertView = inflater.inflate(R.layout.routine_day, null);
        }
        TextView textView = convertView.findViewById(R.id.day_of_week);
        textView.setText(groupName);
        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A day's list may hold null entries; those rows show dashes instead of class data.
        TeacherUpcomingClassDetails routine = (TeacherUpcomingClassDetails) getChild(groupPosition, childPosition);
        System.out.println("routine is "+(routine == null ? null : routine.getSection_name()));
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.day_row, null);
        }

        TextView start_time = convertView.findViewById(R.id.start_time);
        TextView class_name = convertView.findViewById(R.id.class_name);
        TextView section = convertView.findViewById(R.id.sec);
        TextView department = convertView.findViewById(R.id.department2);
        TextView speriod = convertView.findViewById(R.id.subject);


        if (routine == null) {
            start_time.setText("-");
            class_name.setText("-");
            section.setText("-");
        } else {
            // The HH:mm text is parsed and reformatted with hh:mm a, so 14:05 becomes 02:05 PM.
            // The AM/PM marker comes from the default locale.
            SimpleDateFormat original = new SimpleDateFormat("HH:mm");
            SimpleDateFormat target = new SimpleDateFormat("hh:mm a");
            try {
                String data=target.format(original.parse(routine.getStart_time()));
                start_time.setText(data);
                System.out.println("DATA"+data);
            } catch (ParseException e) {
                e.printStackTrace();
                // If the stored time does not parse, the raw string is shown instead of the
                // converted one.
                start_time.setText(routine.getStart_time());
            }
            class_name.setText(routine.getClassesID());
            // The view with id sec receives the subject name.
            section.setText(routine.getSubject_name());
            department.setText(routine.getDepartment());
            speriod.setText(routine.getSperiod());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
