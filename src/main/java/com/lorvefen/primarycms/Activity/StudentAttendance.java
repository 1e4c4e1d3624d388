/*
 * Inflates the student attendance layout on creation; the StudentClass and TextView fields are
 * declared here but no code in this class assigns them or binds data to them.
 */
package com.lorvefen.primarycms.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

public class StudentAttendance extends AppCompatActivity {


    private StudentClass studentClass;
    private TextView stu_name, stu_roll, stu_action, stu_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance);
    }
}
