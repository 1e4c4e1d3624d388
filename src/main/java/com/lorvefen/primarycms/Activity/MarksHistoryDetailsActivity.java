/*
 * Opens the details screen for one marks upload and keeps the serialized marks JSON from the
 * "json" extra in the json field.
 */
package com.lorvefen.primarycms.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvefen.primarycms.R;

public class MarksHistoryDetailsActivity extends AppCompatActivity {

    String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks_history_details);

        Intent intent = getIntent();
        json = intent.getStringExtra("json");
    }

}
