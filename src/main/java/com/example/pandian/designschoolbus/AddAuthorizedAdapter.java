/*
 * Pages through authorized persons, one page per index into the parallel String arrays passed to
 * the constructor. getCount uses the length of the relation array, so the name, contact, photo and
 * arrow-status arrays must each hold at least that many entries. instantiateItem inflates a page,
 * fills its texts, loads the photo with Picasso, and shows or hides the arrows. It then adds the
 * page to the ViewPager and returns the view as the page key, and destroyItem removes that view.
 */
package com.example.pandian.designschoolbus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AddAuthorizedAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    String[] status2,authorized_Per1,relation1,setPersonName1,person_contact1,person_photo1,leftrightstatus1;
    ImageView imgflag;
    public AddAuthorizedAdapter(Context applicationContext,String[] status1,String[] authorized_Per,String[] relation,String[] setPersonName,String[] person_contact,String[] person_photo,String[] leftrightstatus) {
      this.context=applicationContext;
        status2=status1;
        authorized_Per1=authorized_Per;
        relation1=relation;
        setPersonName1=setPersonName;
        person_contact1=person_contact;
        person_photo1=person_photo;
        leftrightstatus1=leftrightstatus;
    }

    @Override
    public int getCount() {

        // The page count comes from relation1 alone.
        return relation1.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns, so an identity check is
        // enough.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container,int position)
    {

        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemview=inflater.inflate(R.layout.activity_viewauthorized,container,false);
        TextView autherizedName = (TextView) itemview.findViewById(R.id.textViewauthorizedname);
        TextView phoneNumber = (TextView) itemview.findViewById(R.id.textViewphonenumber);
        TextView Relation = (TextView) itemview.findViewById(R.id.textViewrelation);
        // imgflag is a field, so it ends up pointing at the image of the most recently built page.
        imgflag = (ImageView) itemview.findViewById(R.id.imageViewaddathouthorizednamer);
        ImageView leftbuttonimg = (ImageView) itemview.findViewById(R.id.leftimagearrrow);
        ImageView rightbuttonimg = (ImageView) itemview.findViewById(R.id.rightimagearrrow);
        // Arrow code per page: "2" shows only the left arrow, "1" only the right, "3" both, and
        // any other value hides both.
        leftbuttonimg.setVisibility(leftrightstatus1[position].equals("2") || leftrightstatus1[position].equals("3") ? View.VISIBLE : View.GONE);
        rightbuttonimg.setVisibility(leftrightstatus1[position].equals("1") || leftrightstatus1[position].equals("3") ? View.VISIBLE : View.GONE);

        autherizedName.setText(setPersonName1[position]);
        phoneNumber.setText(person_contact1[position]);
        Relation.setText(relation1[position]);
        Log.e("photo url",""+person_photo1[position]);
        // The placeholder drawable shows until the photo at this URL has loaded.
        Picasso.with(context).load(person_photo1[position]).placeholder(R.drawable.image).into(imgflag);


        ((ViewPager) container).addView(itemview);
        return itemview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
