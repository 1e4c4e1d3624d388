/*
 * Lists students with an editable marks box per row and keeps what is typed in the static markData
 * array, indexed by adapter position. Each holder's text watcher writes the box's text into the
 * array as the user types. Binding puts the stored mark back into the box, so recycled rows show
 * the right student's mark. Other classes can read the marks through the class name once entry is
 * done.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvefen.primarycms.ModelClass.StudentClass;
import com.lorvefen.primarycms.R;

import java.util.List;

public class MarksRecyclerAdapter extends RecyclerView.Adapter<MarksRecyclerAdapter.MarksViewHolder> {

    List<StudentClass> studentList;
    Context context;
    /**
     * Static, so every adapter shares one array and each new adapter replaces it; entries stay
     * null until a mark is typed.
     */
    public static String[] markData;

    public MarksRecyclerAdapter(Context context, List<StudentClass> studentList) {
        this.context = context;
        this.studentList = studentList;
        // Sized once here; if the student list grows afterwards, binding a new position indexes
        // past the end and throws.
        markData = new String[studentList.size()]; //size of marks data is size of student list

    }

    public static class MarksViewHolder extends RecyclerView.ViewHolder {
        TextView id, name, roll;
        EditText marks;

        public MarksViewHolder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.id);
            name = itemView.findViewById(R.id.name);
            roll = itemView.findViewById(R.id.roll);
            marks = itemView.findViewById(R.id.marks);


            marks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // getAdapterPosition returns -1 when the holder is not bound to a position,
                    // and writing to index -1 throws, so text must only change on bound rows.
                    markData[getAdapterPosition()] = marks.getText().toString();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }

    @NonNull
    @Override
    public MarksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_marks, parent, false);
        return new MarksViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MarksViewHolder holder, int position) {
        StudentClass s = studentList.get(position);
        holder.id.setText(s.getStudentID());
        holder.name.setText(s.getName());
        holder.roll.setText(s.getRoll());
        // a recycled row shows this student's mark; setText runs the watcher, so the stored mark is put back
        String mark = markData[position];
        holder.marks.setText(mark);
        markData[position] = mark;
    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }
}
