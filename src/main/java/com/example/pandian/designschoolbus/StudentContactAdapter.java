package com.example.pandian.designschoolbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

//==========custom adapter to show student contact details ================//
public class StudentContactAdapter extends ArrayAdapter<Student> {
    /**
     * Builds one row per Student; every text field is written on each call, so a reused row does
     * not keep another student's text.
     */
    Context context1;
    LayoutInflater vi;
    int Resource;
    /**
     * Shared field reassigned on every getView call; it refers to the row being bound only during
     * that call.
     */
    ViewHolder holder;
    ArrayList<Student> actorList;

    public StudentContactAdapter(Context context,
                                 int resource, ArrayList<Student> objects) {
        super(context, resource, objects);
        context1 = context;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        actorList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means a fresh row, so views are inflated and looked up once here.
        if (v == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout_ attributes on the row layout's root are
            // ignored.
            v = vi.inflate(Resource, null);
            // set image to imageView
            holder.imageview = (ImageView) v.findViewById(R.id.studentimage);
            holder.imageviewfather = (ImageView) v.findViewById(R.id.fatherimage);
            holder.imageviewmother = (ImageView) v.findViewById(R.id.motherimage);
            holder.imageviewnanni = (ImageView) v.findViewById(R.id.nanniimage);
            holder.imageviewsis = (ImageView) v.findViewById(R.id.sisimage);
            // set Name to textview
            holder.tvName = (TextView) v.findViewById(R.id.studentname);
            // set Description to textview
            holder.tvDescription = (TextView) v.findViewById(R.id.studentgender);
            // set date onbirth to textview
            holder.tvDOB = (TextView) v.findViewById(R.id.school);
            // set Country to textview
            holder.tvCountry = (TextView) v.findViewById(R.id.fname);
            // set Height to textview
            holder.tvHeight = (TextView) v.findViewById(R.id.foccupation);
            // set Spouse to textview
            holder.tvSpouse = (TextView) v.findViewById(R.id.fphno);
            // set father mail id to textview
            holder.tvChildren = (TextView) v.findViewById(R.id.fmailid);
            //set mother name
            holder.tvMothername=(TextView)v.findViewById(R.id.mname);
            //set mother number
            holder.tvMotherphno=(TextView)v.findViewById(R.id.mphno);
            //set mother mail id
            holder.tvMothermailid=(TextView)v.findViewById(R.id.mmailid);
            //set nanni name
            holder.tvNanniname=(TextView)v.findViewById(R.id.nname);
            //set nanni Phno
            holder.tvNanephno=(TextView)v.findViewById(R.id.nphno);
            //set Villa
            holder.tvVilla=(TextView)v.findViewById(R.id.villa);
            //set buidling
            holder.tvBuilding=(TextView)v.findViewById(R.id.building);
            //set location
            holder.tvLocation=(TextView)v.findViewById(R.id.location);
            //set makani
            holder.tvMakani=(TextView)v.findViewById(R.id.makani);
            //set pick up locaiton
            holder.tvpickUp = (TextView)v.findViewById(R.id.pick);
            //set morning bus agent name
            holder.mBAname = (TextView)v.findViewById(R.id.baName);
            //set morning bus No
            holder.mBusNo = (TextView)v.findViewById(R.id.busNo);
            //set afternoon bus agent name
            holder.aBAname = (TextView)v.findViewById(R.id.baNameA);
            //set afternoon bus No
            holder.aBusNo = (TextView)v.findViewById(R.id.busNoA);

            // The holder is stored on the row view, so reused rows skip the findViewById lookups.
            v.setTag(holder);
        } else {

            // A reused row brings back the holder stored with it, so its views point at this row's
            // widgets.
            holder = (ViewHolder) v.getTag();

        }
        // Set image in imageview
        Picasso.with(context1).load(actorList.get(position).getImage())
                .placeholder(R.drawable.image).into(holder.imageview);
        // Picasso cancels an earlier load into the same ImageView, so a reused row shows the
        // placeholder until this student's photo arrives.
        Picasso.with(context1).load(actorList.get(position).getImagefather())
                .placeholder(R.drawable.image).into(holder.imageviewfather);
        Picasso.with(context1).load(actorList.get(position).getImagemother())
                .placeholder(R.drawable.image).into(holder.imageviewmother);
        Picasso.with(context1).load(actorList.get(position).getImagenanni())
                .placeholder(R.drawable.image).into(holder.imageviewnanni);
        // set Name in textview
        holder.tvName.setText(actorList.get(position).getName());
        // set Description in textview
        holder.tvDescription.setText(actorList.get(position).getDescription());
        // set DOB in textview
        holder.tvDOB.setText(actorList.get(position).getDob());
        // set Country in textview
        holder.tvCountry.setText(actorList.get(position).getCountry());
        // set Height in textview
        holder.tvHeight.setText(actorList.get(position).getHeight());
        // set Spouse in textview
        holder.tvSpouse.setText(actorList.get(position).getSpouse()
                + "\n" + actorList.get(position).getAnother());
        // set father mail id in textview
        holder.tvChildren.setText(actorList.get(position).getFathermail());
        //set mother name
        holder.tvMothername.setText(actorList.get(position).getChildren());
        //set mother number
        holder.tvMotherphno.setText(actorList.get(position).getMotherphno()
                + "\n" + actorList.get(position).getMotheranotherphno());
        //set mother mail id
        holder.tvMothermailid.setText(actorList.get(position).getMothermailid());
        //set nanni name
        holder.tvNanniname.setText(actorList.get(position).getNanniname());
        //set nanni-sis number
        holder.tvNanephno.setText(actorList.get(position).getSisname());
        //set villa
        holder.tvVilla.setText(actorList.get(position).getVilla());
        //set building
        holder.tvBuilding.setText(actorList.get(position).getbuilding());
        //set location
        holder.tvLocation.setText(actorList.get(position).getlocation());
        //set makani
        holder.tvMakani.setText(actorList.get(position).getmakani());
        //set pick up locaiton
        holder.tvpickUp.setText(actorList.get(position).getPickUpLocation());
        //set morning bus agent name
        holder.mBAname.setText(actorList.get(position).getmBAname());
        //set afternoon bus agent name
        holder.aBAname.setText(actorList.get(position).getaBAname());
        //set morning bus No
        holder.mBusNo.setText(actorList.get(position).getmBusNo());
        //set afternoon bus No
        holder.aBusNo.setText(actorList.get(position).getaBusNo());


        return v;
    }

    // holds the views of one row

    static class ViewHolder {
        //set student details
        public ImageView imageview;
        /**
         * The class is static, so a holder keeps no reference to the adapter; one instance exists
         * per inflated row.
         */
        public TextView tvName;
        public TextView tvDescription;
        public TextView tvDOB;
        public TextView tvCountry;
        public TextView tvHeight;
        //set father details
        public ImageView imageviewfather;
        /**
         * tvSpouse shows two numbers joined by a line break, e.g. "111" and "222" appear as two
         * lines; a null number prints as "null".
         */
        public TextView tvSpouse;
        /**
         * tvChildren shows the value from getFathermail.
         */
        public TextView tvChildren;
        //set mother details
        public ImageView imageviewmother;
        /**
         * tvMothername is filled from getChildren.
         */
        public TextView tvMothername;
        /**
         * tvMotherphno joins the two mother numbers with a line break, like tvSpouse.
         */
        public TextView tvMotherphno;
        public TextView tvMothermailid;
        //set nanni details
        public ImageView imageviewnanni;
        public TextView tvNanniname;
        /**
         * tvNanephno is filled from getSisname.
         */
        public TextView tvNanephno;
        //set sis details
        public ImageView imageviewsis;
        //set address details
        public TextView tvVilla;
        public TextView tvBuilding;
        public TextView tvLocation;
        public TextView tvMakani;
        //set pick up details
        public TextView tvpickUp;
        //set bus agent details
        public TextView mBAname;
        public TextView aBAname;
        //set bus nos
        public TextView mBusNo;
        public TextView aBusNo;
    }
}
