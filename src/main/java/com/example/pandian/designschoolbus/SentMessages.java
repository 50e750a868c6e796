/*
 * Shows the parent's sent messages in a ListView, filtered by a status code that two tab buttons
 * switch between. onCreate reads the student id ("fid") from the "school1" preferences, puts the
 * sentbox URL in the static uurl and starts TodayAsync1. That task fetches JSON off the UI thread
 * and keeps only entries whose "status" equals statid. On the UI thread it then replaces the
 * static todaylist1 and sets a new Today adapter, which draws from that list. The methods taking a
 * View open other screens; logout runs cleargcm, which calls the server, wipes "school1" and opens
 * the login screen.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class SentMessages  extends AppCompatActivity {
    String fid = "";
    String bid = "";
    ListView todaylist;
    Button todayschedule;
    Button pastschedule;
    View today;
    View past;
    static int z = 1;
    /**
     * uurl and todaylist1 are static, so every instance of this screen shares them; the background
     * task reads uurl, and onPostExecute replaces todaylist1 with the list that the task built.
     */
    static String uurl;
    static ArrayList<HashMap<String, String>> todaylist1 = new ArrayList<HashMap<String, String>>();
    String Name;
    String url = "";
    String Cid;
    String statid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagesentview1);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab11);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(SentMessages.this, Sendmessage.class);
                startActivity(i);
            }
        });
        // statid selects which "status" value the list shows, compared with String.equals in
        // TodayAsync1; if the "stat" extra is absent it is null, equals(null) is false for every
        // entry, and the first load shows no rows.
        statid=getIntent().getStringExtra("stat");
        SharedPreferences settings = getSharedPreferences("school1",
                MODE_PRIVATE);
        // If "fid" was never stored this is null, and string concatenation then puts the text
        // "null" into the request URL.
        fid = settings.getString("fid", null);
        bid = settings.getString("bid", null);
        todayschedule = (Button) findViewById(R.id.s_btn_recent12);
        pastschedule = (Button) findViewById(R.id.s_btn_history12);
        today = findViewById(R.id.s_v_recent1);
        past = findViewById(R.id.s_v_history11);
        todaylist = (ListView) findViewById(R.id.s_todaylist);
        // uurl must be set before execute because doInBackground reads this static field on the
        // worker thread.
        uurl = URLS.Baseurl + "psentbox.php?student_id=" + fid;
        // The first load uses whatever statid the intent supplied.
        new TodayAsync1().execute();
        todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
        today.setVisibility(View.VISIBLE);
        todaylist.setVisibility(View.VISIBLE);
        past.setVisibility(View.GONE);
        todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
        todayschedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both tabs request the same URL; only statid differs, so each tap refetches the
                // whole sentbox and filters it again on the device.
                uurl = URLS.Baseurl + "psentbox.php?student_id=" + fid;
                // statid is assigned before execute so the background filter sees the new value;
                // "1" is the recent tab.
                statid="1";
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
                uurl = URLS.Baseurl + "psentbox.php?student_id=" + fid;
                // The history tab filters for status "2".
                statid="2";
                new TodayAsync1().execute();
                pastschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
                past.setVisibility(View.VISIBLE);
                // The list stays visible on both tabs; only the today and past indicator views
                // swap.
                todaylist.setVisibility(View.VISIBLE);

                today.setVisibility(View.GONE);
                pastschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
            }
        });

        SharedPreferences sharedPreferences=getSharedPreferences("DOCTORINFO",MODE_PRIVATE);
        Name=sharedPreferences.getString("DOCTOR_NAME",null);



        todaylist.setVisibility(View.VISIBLE);
    }
    public void home(View view) {
        // Finishing before starting the next screen means Back from there does not return here.
        Intent i = new Intent(SentMessages.this, StudentContectDetails.class);
        finish();
        startActivity(i);
    }

    public void logout(View view) {
        // Logout runs as a background task so the server call does not block the UI thread; local
        // data is cleared only in its onPostExecute.
        new cleargcm().execute();
    }

    public void mapview(View view) {
        // This screen is not finished here, so Back from tracking returns to it.
        Intent i = new Intent(SentMessages.this, TrackingActivity.class);
        startActivity(i);
    }





    public void message(View view) {
        Intent i = new Intent(this, Message.class);
        finish();
        startActivity(i);
    }

    public void notification(View view) {
        Intent i = new Intent(this, Notification.class);
        finish();
        startActivity(i);

    }

    public void changepassword(View view) {
        Intent i = new Intent(SentMessages.this, Settings.class);
        startActivity(i);
    }

    public void report(View view) {
        Intent i = new Intent(SentMessages.this, PickupDropStatus.class);
        finish();
        startActivity(i);
    }
    /**
     * ***************************************************************
     * class to clear the parent's GCM registration on the server and log out *
     *****************************************************************/

    private class cleargcm extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        String response;
        String Name;
        String fromid;
        String status;
        String rid;
        String ststus;
        private ProgressDialog Dialog = new ProgressDialog(getApplicationContext());

        @Override
        protected void onPreExecute() {
            // The student id is read on the UI thread before doInBackground builds the URL from
            // fromid.
            SharedPreferences settings = getSharedPreferences("school1",Context.MODE_PRIVATE);
            fromid = settings.getString("fid", null);
            Log.v("upate url", URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpClient Client = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // BasicResponseHandler throws for non-2xx replies as well as I/O failures; either
                // way Content stays null, the log shows "null", and logout still completes.
                Content = Client.execute(httpGet, responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply", "" + Content);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            if (Error != null) {
            }
            SharedPreferences settings = getSharedPreferences("school1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // clear removes every key in "school1", including fid and bid, and commit writes it
            // synchronously before the login screen opens.
            editor.clear();
            editor.commit();
            Intent i_Details = new Intent(getApplicationContext(), LoginActivity.class);
            // Finishing first keeps this screen off the back stack behind the login screen.
            finish();
            startActivity(i_Details);
        }
    }
    /**
     * ***************************************************************
     * class to send a message request to the server *
     *****************************************************************/
    private class LongOperation1 extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        String response;
        String Name;
        String status;
        String rid;
        String ststus;
        private ProgressDialog Dialog = new ProgressDialog(SentMessages.this);

        @Override
        protected void onPreExecute() {
            // Start Progress Dialog (Message)

            Dialog.setMessage("sending message ");
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {

                // The request goes to the activity's url field as it is when the task runs.
                HttpGet httpget = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpget, responseHandler);
                JSONObject json = new JSONObject(Content);
                // Getting JSON Array node
                json.getJSONArray("List");


            } catch (Exception e) {
                // A non-null Error is what makes onPostExecute show the error toast instead of the
                // sent toast.
                Error = " " + e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (Error != null) {
                Toast.makeText(getApplicationContext(), " error " + Error, Toast.LENGTH_SHORT)
                        .show();
            } else {

                Toast.makeText(getApplicationContext(), " Message sent ", Toast.LENGTH_SHORT)
                        .show();

            }

        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    public class TodayAsync1 extends AsyncTask<Void, Void, String> {

        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        String response;
        String Name;
        String ststus;
        /** Built off the UI thread; onPostExecute puts it in todaylist1 with the new adapter. */
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(SentMessages.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // Each run builds a fresh list, so results from separate taps never mix; the shared
            // todaylist1 is replaced only on the UI thread.
            rows = new ArrayList<HashMap<String, String>>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            ServiceHandler sh = new ServiceHandler();
            params.add(new BasicNameValuePair("sp_id", Cid));

            try {
                response = sh.makeServiceCall(uurl, ServiceHandler.POST);
                // A reply that does not parse, or any missing key below, throws and is caught at
                // the bottom, ending the loop.
                JSONObject json = new JSONObject(response);
                // Getting JSON Array node
                JSONArray dta = json.getJSONArray("List");

                for (int i = 0; i < dta.length(); i++) {
                    hashMap = new HashMap<String, String>();
                    JSONObject e = dta.getJSONObject(i);
                    String Message = e.getString("Message");
                    String Time=e.getString("Time");
                    String status=e.getString("status");
                    // Example: with statid "2" and entries whose status values are "1", "2", "2",
                    // only the last two become rows.
                    if(status.equals(statid))
                    {
                        hashMap.put("Message", Message);
                        hashMap.put("Time", Time);
                        hashMap.put("Status",status);
                        rows.add(hashMap);
                    }

                }
            } catch (Exception e) {
                Log.e("dfg", "" + e);
                // A null result tells onPostExecute to report a network error; rows added before
                // the failure are kept.
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is still alive.
            if (!isDestroyed()) progressDialog.dismiss();
            if (result == null) {
                // The list is still replaced after the toast, so a failed load shows an empty or
                // partial list instead of the previous one.
                Toast.makeText(SentMessages.this, " Network Error ", Toast.LENGTH_SHORT).show();
            }
            // The new list and a new adapter are set together on the UI thread, so the ListView
            // picks up the new row count.
            todaylist1 = rows;
            // A fresh adapter is set after each load, so the ListView picks up the new row count
            // from todaylist1.
            todaylist.setAdapter(new Today());
        }



    }
    public class Today extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is read from the static todaylist1 on every call, so the adapter always
            // reflects the current list.
            return todaylist1.size();

        }

        @Override
        public Object getItem(int i) {
            // getView reads rows straight from todaylist1 by position, so no item object or stable
            // id is provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes back recycled rows; inflating only when none is given avoids
            // building a new layout for every scroll step.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.activity_messageadapter, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.message_recive);
            TextView date = (TextView) convertView.findViewById(R.id.messagedatanotification);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView imgtxt = (TextView) convertView.findViewById(R.id.busorschool);
            // Status "2" shows the school admin icon, and any other value, including "1", shows
            // the bus attender icon; every row built by TodayAsync1 has a "Status" key.
            if(todaylist1.get(position).get("Status").equals("2"))
            {
                image.setImageResource(R.drawable.school12);
                imgtxt.setText("School Admin");
            }
            else
            {
                image.setImageResource(R.drawable.busbus);
                imgtxt.setText("Bus Attender");
            }
            date.setText(todaylist1.get(position).get("Message"));
            time.setText(todaylist1.get(position).get("Time"));


            return convertView;
        }


    }

}
