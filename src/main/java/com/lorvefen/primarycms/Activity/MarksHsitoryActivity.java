/*
 * Lists every saved marks upload in a vertical RecyclerView. The stored marks responses are read
 * from the local database in one call and handed to MarksHistoryAdapter.
 */
package com.lorvefen.primarycms.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorvefen.primarycms.Adapter.MarksHistoryAdapter;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.R;

import java.util.List;

public class MarksHsitoryActivity extends AppCompatActivity {

    RecyclerView historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks_hsitory);

        historyList = findViewById(R.id.recyclerView);

        DbHelper helper = new DbHelper(this);
        List<String> data = helper.readAllMarksResponse();

        MarksHistoryAdapter historyAdapter = new MarksHistoryAdapter(data,this);
        // Lets the RecyclerView skip re-measuring itself when its items change, since its own size
        // does not depend on them.
        historyList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
    }
}
