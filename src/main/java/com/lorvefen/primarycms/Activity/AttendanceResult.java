/*
 * Shows a summary after attendance is taken. The student list from the intent extras fills a
 * RecyclerView through AttendanceResultAdapter. One pass counts entries whose isPresent is true
 * against all others to set the two gauges and their labels. The class and period headings come
 * from string extras, and the back button returns to the dashboard.
 */
package com.lorvefen.primarycms.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lorvefen.primarycms.Adapter.AttendanceResultAdapter;
import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.List;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class AttendanceResult extends AppCompatActivity {
    CustomGauge present, absent;
    TextView p_text, l_text, r_class, r_period;
    int p_count, l_count;
    List<StudentClass> details;
    String className, period;
    RecyclerView list;
    AttendanceResultAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_result);
        present = findViewById(R.id.present);
        absent = findViewById(R.id.absent);
        p_text = findViewById(R.id.p_text);
        l_text = findViewById(R.id.l_text);
        r_class = findViewById(R.id.r_class);
        r_period = findViewById(R.id.r_period);
        p_count = 0;
        l_count = 0;

        // Unchecked cast: the "studentList" extra must be a Serializable List of StudentClass, and
        // a missing list makes details.size() throw below.
        details = (List<StudentClass>) getIntent().getExtras().getSerializable("studentList");
        className = getIntent().getStringExtra("className");
        period = getIntent().getStringExtra("speriod");
        r_class.setText("CLASS: " + className);
        r_period.setText("PERIOD: " + period);

        System.out.println("list test" + details.size());

        resultAdapter = new AttendanceResultAdapter(details, getApplicationContext());
        list = findViewById(R.id.list_stu);
        list.setHasFixedSize(true);

        // Overrides smooth scrolling with a LinearSmoothScroller whose time per pixel is SPEED
        // divided by the screen densityDpi.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(AttendanceResult.this.getApplicationContext()) {
                    private static final float SPEED = 0f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                // The scroller is given the requested position and started through this layout
                // manager.
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        list.setLayoutManager(linearLayoutManager);
        list.setNestedScrollingEnabled(false);
        list.setAdapter(resultAdapter);

        // Every entry that is not present counts toward l_count; for example, 30 students with 27
        // present give 27 and 3.
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).isPresent() == true) {
                p_count++;
            } else {
                l_count++;
            }
        }

        // The gauges and text labels both show the raw counts.
        present.setValue(p_count);
        p_text.setText(String.valueOf(p_count));
        absent.setValue(l_count);
        l_text.setText(String.valueOf(l_count));

    }

    public void backButton(View view) {
        // Starts a new dashboard instance and finishes this screen.
        startActivity(new Intent(AttendanceResult.this, TeacherDashboardActivity.class));
        finish();
    }

}
