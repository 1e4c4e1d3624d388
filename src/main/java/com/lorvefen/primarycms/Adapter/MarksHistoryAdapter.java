/*
 * Lists saved mark sheets, one string per entry, showing class id, section and subject with an
 * icon for whether the entry has synced. Each string is split on backticks and read from its end,
 * so the fields are found by counting back from the last part.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvefen.primarycms.Database.DbContract;
import com.lorvefen.primarycms.R;

import java.util.List;

public class MarksHistoryAdapter extends  RecyclerView.Adapter<MarksHistoryAdapter.MarksHistoryViewHolder> {

    List<String> history;
    Context ctx;

    public MarksHistoryAdapter(List<String> history, Context ctx) {
        this.history = history;
        this.ctx = ctx;
    }

    public static class MarksHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView sub, cId, sec;
        ImageView sync;
        View view;

        public MarksHistoryViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            sub = itemView.findViewById(R.id.h_sub);
            cId = itemView.findViewById(R.id.h_cId);
            sec = itemView.findViewById(R.id.h_sec);
            sync = itemView.findViewById(R.id.h_sync);

        }
    }

    @NonNull
    @Override
    public MarksHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new
                MarksHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marks_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MarksHistoryViewHolder holder, int position) {
        // Entry layout: json parts ` class id ` section ` subject ` sync flag
        String[] data = history.get(position).split("`");
        String json = "";
        for (int i = 0; i < data.length - 4; i++) {
            json += data[i];
        }
        holder.cId.setText(data[data.length - 4]);
        holder.sub.setText(data[data.length - 2]);
        holder.sec.setText(data[data.length - 3]);

        // The flag is compared as text with the SYNC_STATUS_OK constant, so any other text, such
        // as a number with leading zeros, shows ic_action_absent.
        if (data[data.length - 1].equals(String.valueOf(DbContract.SYNC_STATUS_OK))) {
            holder.sync.setImageResource(R.drawable.ic_action_name);
        } else {
            holder.sync.setImageResource(R.drawable.ic_action_absent);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Intent();
            }
        });

    }

    @Override
    public int getItemCount() {
        return history.size();
    }
}
