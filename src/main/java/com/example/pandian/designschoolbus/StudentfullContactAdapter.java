/*
 * Turns each `StudentContact` into one row of the layout passed in. New rows get a `ViewHolder`
 * stored as the view's tag, and recycled rows reuse it. Each call sets a greeting based on the
 * current hour, loads the student photo with Picasso behind a placeholder, and fills the name,
 * grade, school and father-name text. The list given to the constructor is read directly, so the
 * caller's changes show after `notifyDataSetChanged`.
 */
package com.example.pandian.designschoolbus;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.sql.Time;
import java.util.ArrayList;

public class StudentfullContactAdapter  extends ArrayAdapter<StudentContact> {
    LayoutInflater vi;
    int Resource;
    /**
     * One field shared by all rows. It is reassigned on every `getView` call before use.
     */
    ViewHolder holder;
    Context context1;
    /**
     * The caller's own list, not a copy. It is indexed by `position` in `getView`.
     */
    ArrayList<StudentContact> actorList;
    public StudentfullContactAdapter(Context context, int resource, ArrayList<StudentContact> objects)
    {
        super(context, resource, objects);
        context1=context;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        actorList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null `convertView` means no recycled row is available. The row is inflated and its
        // child views looked up once, then kept in the tag.
        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);
            holder.imageview = (ImageView) v.findViewById(R.id.studentimage);
            holder.imageviewfather = (ImageView) v.findViewById(R.id.imageView10);
            holder.imageviewmother = (ImageView) v.findViewById(R.id.imageView11);

            holder.timeview = (TextView) v.findViewById(R.id.family);
            holder.timeview_1 = (TextView) v.findViewById(R.id.good_mor);
            holder.tvName = (TextView) v.findViewById(R.id.studentnametextview);
            holder.tvDescription = (TextView) v.findViewById(R.id.grade);
            holder.tvDOB = (TextView) v.findViewById(R.id.schoolname);

            v.setTag(holder);

        }
        else
        {
            holder = (ViewHolder)v.getTag();
        }
        // `getHours` gives the local hour from 0 to 23. For example, 11 gives "Good Morning", 16
        // gives "Good Afternoon" and 17 gives "Good Evening".
        Time time = new Time(System.currentTimeMillis());
        int timecurrent=time.getHours();
        Log.e("time current",""+timecurrent);
        if (timecurrent>=0 && timecurrent<12){
            holder.timeview_1.setText("Good Morning");
        }
        else if (timecurrent>=12 && timecurrent<17){
            holder.timeview_1.setText("Good Afternoon");
        }
        else if (timecurrent>=17){
            holder.timeview_1.setText("Good Evening");
        }
        // The placeholder shows until the download finishes. Picasso also replaces any earlier
        // request for a reused ImageView.
        Picasso.with(context1).load(actorList.get(position).getImage()).placeholder(R.drawable.image).into(holder.imageview);
        Log.e("url photo",actorList.get(position).getImage());
        holder.tvName.setText(actorList.get(position).getName());
        holder.tvDescription.setText(actorList.get(position).getDescription());
        holder.tvDOB.setText(actorList.get(position).getDob());
        // The "Father Name" value from the profile JSON ends up here, after the "Mr." prefix.
        holder.timeview.setText("Mr."+actorList.get(position).getCountry());

        return v;

    }
    /**
     * Caches the child views of one row so recycled rows skip `findViewById`.
     */
    static class ViewHolder {

        public TextView tvDOB,timeview_1,timeview, tvMothername, tvChildren, tvMotherphno, tvMothermailid, tvNanniname, tvSisname, tvNanephno;
        public TextView tvName,tvDescription,tvHeight,tvSpouse;
        public ImageView imageview,imageviewfather,imageviewmother,imageviewsis,imageviewnanni;
    }
}
