/*
 * Fills a grid with teacher cards, each showing a name and a photo loaded by Glide from a fixed
 * image base path joined with the teacher's photo file name.
 */
package com.lorvefen.primarycms.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvefen.primarycms.ModelClass.TeacherClass;
import com.lorvefen.primarycms.R;

import java.util.List;

public class CustomGridAdaper extends BaseAdapter {

    private Context tContext;
    private List<TeacherClass> teacherList;
    LayoutInflater layoutInflater;

    public CustomGridAdaper(Context tContext, List<TeacherClass> teacherList) {
        this.tContext = tContext;
        this.teacherList = teacherList;
    }

    @Override
    public int getCount() {
        return teacherList.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused when offered; the inflater is fetched from the context's system service
        // only when a new cell must be made.
        if (convertView == null) {
            layoutInflater = (LayoutInflater) tContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.grid_single, parent, false);
        }

        ImageView imgPrf = convertView.findViewById(R.id.prof_img);
        TextView tName=convertView.findViewById(R.id.prof_name);

        // The placeholder shows until loading ends, and the bitmap is resized to 200 by 200
        // pixels. Loading into a reused ImageView replaces any request still pending for the
        // cell's earlier teacher.
        Glide.with(tContext)
                .asBitmap()
                .load("http://school.example/uploads/images/"+teacherList
                        .get(position)
                        .getPhoto())
                .apply(new RequestOptions().placeholder(R.drawable.prof).override(200,200))
                .into(imgPrf);
        tName.setText(teacherList.get(position).getName());
        return convertView;
    }
}
