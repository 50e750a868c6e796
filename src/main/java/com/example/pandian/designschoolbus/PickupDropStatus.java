/*
 * Shows a student's pickup and seat-belt attendance as a scrolling list of text rows. onCreate
 * reads the student id from the "school1" preferences, builds the request URL in the static uurl,
 * and starts TodayAsync1. TodayAsync1 downloads and parses the JSON off the UI thread, then on the
 * UI thread puts the rows into the static todaylist1 and attaches a new Today adapter, which reads
 * that list. Both tab buttons repeat the same request and differ only in which indicator view is
 * visible. The menu handlers finish this screen and open another, while logout runs cleargcm,
 * which wipes the stored session and opens login.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.ServiceHandler;
import com.example.pandian.designschoolbus.util.URLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PickupDropStatus extends AppCompatActivity
{
    /**
     * Keys looked up in the JSON reply: "List" holds the array of entries, and the other two name
     * fields inside each entry.
     */
    private static final String TAG_List = "List";
    private static final String TAG_Student_name = "Student name";
    private static final String TAG_Date = "Date";
    /**
     * Read from the "school1" preferences in onCreate; if nothing was stored they are null, and
     * the concatenated URL then carries the text "null" as the student id.
     */
    String fid = "", bid = "";
    String url = "";
    int seat = 0;
    Button todayschedule, pastschedule;

    ListView todaylist;
    /**
     * Static, so it is shared with every instance of this activity; it is replaced only in
     * TodayAsync1.onPostExecute, and Today reads it by position.
     */
    static ArrayList<HashMap<String, String>> todaylist1 = new ArrayList<>();
    /**
     * Set by each caller just before it starts TodayAsync1, and read by that task's
     * doInBackground.
     */
    static String uurl;

    /**
     * The four per-entry status fields; only the morning two reach the displayed text, while the
     * afternoon two are only logged.
     */
    private static final String TAG_Morning_Pickup_Attendence = "Morning Pickup Attendence";
    private static final String TAG_Morning_Seatbelt_Attendence = "Morning Seatbelt Status";
    private static final String TAG_Afternoon_Seatbelt_Attendence = "Afternoon Seatbelt Status";
    private static final String TAG_Afternoon_Drop_Attendence = "Afternoon Drop Attendence";


    View today, past;
    String Name,Cid;

    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickupdropstatus);

        SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
        fid = settings.getString("fid", null);
        bid = settings.getString("bid", null);
        todayschedule = (Button) findViewById(R.id.btn_recent);
        pastschedule = (Button) findViewById(R.id.btn_history);
        today = findViewById(R.id.v_recent1);
        past = findViewById(R.id.v_history11);
        todaylist = (ListView) findViewById(R.id.todaylist);

        // For fid "42" this gives Baseurl + "viewstuattdbelt.php?student_id=42".
        uurl = URLS.Baseurl + "viewstuattdbelt.php?student_id=" + fid ;
        new TodayAsync1().execute();

        // Today's tab is the default: its indicator is shown and the history indicator hidden.
        todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
        today.setVisibility(View.VISIBLE);
        todaylist.setVisibility(View.VISIBLE);
        past.setVisibility(View.GONE);
        todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));


        todayschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seat = 0;
                // Each click starts a new fetch with its own non-cancelable progress dialog,
                // replacing the list when it completes.
                uurl = URLS.Baseurl + "viewstuattdbelt.php?student_id=" + fid ;
                new TodayAsync1().execute();
                todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
                today.setVisibility(View.VISIBLE);
                todaylist.setVisibility(View.VISIBLE);
                past.setVisibility(View.GONE);
                todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));

            }
        });

        pastschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seat = 1;
                // The history tab sends the same URL as the today tab, so only the visible
                // indicator changes.
                uurl = URLS.Baseurl + "viewstuattdbelt.php?student_id=" + fid ;
                new TodayAsync1().execute();
                pastschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
                past.setVisibility(View.VISIBLE);

                todaylist.setVisibility(View.VISIBLE);

                today.setVisibility(View.GONE);
                pastschedule.setTextColor(getResources().getColor(R.color.navicationcolor));

            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("DOCTORINFO", MODE_PRIVATE);
        Name = sharedPreferences.getString("DOCTOR_NAME", null);


        todaylist.setVisibility(View.VISIBLE);

    }

    /**
     * finish() only marks this screen to close, so startActivity on the next line still launches
     * the new screen from this context.
     */
    public void home(View v) {

        Intent i=new Intent(this,StudentContectDetails.class);
        finish();
        startActivity(i);
    }

    public void logout(View v) {

        new cleargcm().execute();
    }

    public void mapview(View v) {
        Intent i = new Intent(this, TrackingActivity.class);
        finish();
        startActivity(i);
    }

    public void changepassword(View v) {
        Intent i=new Intent(this,Settings.class);
        finish();
        startActivity(i);
    }

    public void message(View v) {
        Intent i=new Intent(this,Message.class);
        finish();
        startActivity(i);
    }

    public void notification(View v) {
        Intent i=new Intent(this,Notification.class);
        finish();
        startActivity(i);
    }

    /**
     * Restarting this same activity runs onCreate again, which repeats the fetch.
     */
    public void report(View v) {
        Intent i=new Intent(this,PickupDropStatus.class);
        finish();
        startActivity(i);
    }

    // Clears the parent's push registration on the server, then wipes the session and returns to login
    private class cleargcm extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(getApplicationContext());
        HashMap<String, String> hashMap;

        String Name,fromid;
        ProgressDialog progressDialog;
        String response, rid, status, ststus;

        /**
         * Reads fid on the UI thread into fromid so that doInBackground can build the URL without
         * touching preferences.
         */
        protected void onPreExecute() {

            SharedPreferences p = getSharedPreferences("school1", MODE_PRIVATE);
            fromid=p.getString("fid",null);

            Log.v("upate url", URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);
        }

        protected Void doInBackground(String... args) {

            HttpClient Client = new DefaultHttpClient();

            HttpGet get = new HttpGet(URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // Execute the GET call and obtain the response
                Content = Client.execute(get, responseHandler);

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply", "" + Content);
            return null;
        }

        protected void onPostExecute(Void unused) {
            // Error is never assigned in this task, so the else branch runs whether or not the GET
            // succeeded.
            if (Error != null) {

            } else {

                SharedPreferences p = getSharedPreferences("school1", MODE_PRIVATE);
                SharedPreferences.Editor e = p.edit();
                // clear() removes every key in "school1", including fid and bid; commit() writes
                // synchronously, so the session is gone before login starts.
                e.clear();
                e.commit();


                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                finish();
                startActivity(i);
            }
        }

    }

    /**
     * Fetches the attendance JSON for uurl and turns each entry into one display string for the
     * list.
     */
    public class TodayAsync1 extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;

        HashMap<String, String> hashMap;
        String Name, response, ststus;
        /** Built off the UI thread; onPostExecute puts it in todaylist1 with the new adapter. */
        ArrayList<HashMap<String, String>> rows;

        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(PickupDropStatus.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // A fresh list for each run, so rows from an earlier fetch are never mixed in.
            rows = new ArrayList<>();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            ServiceHandler sh = new ServiceHandler();
            nameValuePairs.add(new BasicNameValuePair("sp_id", Cid));

            try {

                Log.v("daily report",""+uurl);
                response = sh.makeServiceCall(uurl, ServiceHandler.POST);

                Log.v("responce", "" + response);

                // A null reply, bad JSON or a missing key throws here or in the loop; the catch
                // then sets response to null, and rows keeps only the entries added before the
                // failure.
                JSONObject jsnobject = new JSONObject(response);

                JSONArray jsnarray = jsnobject.getJSONArray(TAG_List);

                for (int i = 0; i < jsnarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject explrObject = jsnarray.getJSONObject(i);

                    // The value is discarded, but getString still throws if the key is absent,
                    // which ends the loop for this and every later entry.
                    explrObject.getString(TAG_Student_name);
                    String mpica= explrObject.getString(TAG_Morning_Pickup_Attendence);
                    String msta= explrObject.getString(TAG_Morning_Seatbelt_Attendence);
                    String asta= explrObject.getString(TAG_Afternoon_Seatbelt_Attendence);
                    String adpa= explrObject.getString(TAG_Afternoon_Drop_Attendence);

                    // Morning pickup "Present", seat belt "On" and pickup time "08:05" yield
                    // "Present \n \n       Seat Belt   :    On \n \n" followed by "Received On
                    // 08:05".
                    Name=mpica+" \n \n";
                    Name=Name+"       Seat Belt   :    "+msta+" \n \n";
                    Name=Name+"Received On " +explrObject.getString("Pickup Time");

                    // Stored under "Message", the only key Today.getView reads.
                    map.put("Message", Name);

                    Log.v("message", " "+mpica+" "+msta+" "+asta+" "+adpa);
                    rows.add(map);
                }
            } catch (Exception e) {
                Log.v("daily report error ",""+e);
                response = null;
            }
            return response;
        }

         protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Skips the dismiss when the activity was already destroyed, for example after a menu
            // handler finished it mid-request.
            if (!isDestroyed()) progressDialog.dismiss();
            // A null response means the request or the parsing failed.
            if (response == null) {
                Toast.makeText(PickupDropStatus.this, " Network Error ", Toast.LENGTH_SHORT).show();
            }
            // Runs on the UI thread, so the list and its new adapter change together; even after
            // an error the old rows are replaced by whatever rows holds, which may be empty.
            todaylist1 = rows;
            todaylist.setAdapter(new Today());
        }
    }

    /**
     * Draws each row of todaylist1 as a single text view showing its "Message" string.
     */
    public class Today extends BaseAdapter

    {
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView date;
            // Inflates only when the ListView offers no recycled row; recycled rows just get new
            // text.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_messageadapter, null);
            }
            date = (TextView) convertView.findViewById(R.id.messagedatanotification);
            // position stays below todaylist1.size(), since getCount reports that size.
            date.setText(todaylist1.get(position).get("Message"));

            return convertView;
        }

       @Override
        public Object getItem(final int position) {
            // Rows are reached only through getView; nothing in this file calls getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public int getCount() {

            // Read live from the static list, which is replaced only together with setAdapter.
            return todaylist1.size();

        }

    }

}
