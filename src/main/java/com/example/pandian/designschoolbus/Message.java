/*
 * Shows a list of messages fetched from a server, chosen along two axes: the recent and history
 * buttons set statusid and pick the inbox or sent endpoint, while the bus and school buttons set
 * statmid, which decides which rows are kept. Each handler rebuilds the static uurl and starts a
 * TodayAsync1. That task posts to uurl and parses the reply's "List" array off the UI thread, then
 * puts the kept rows in the static todaylist1 behind a fresh Today adapter. Logout runs cleargcm,
 * which calls the server, wipes the "school1" preferences and opens the login screen, while the
 * other View-taking methods open sibling screens.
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

public class Message  extends AppCompatActivity {
    ListView todaylist;
    Button todayschedule;
    Button pastschedule;
    View today;
    View past;
    /**
     * Filled from the "school1" preferences in onCreate; if a key is missing, getString gives null
     * and string concatenation puts the text "null" into every URL built from it.
     */
    String bid="",fid="";
    String url = "";
    String Name, Cid;
    /**
     * Each screen's own; a new screen starts on the inbox's bus messages.
     */
    String statmid = "1";
    String statusid = "1";

    /**
     * Static list that Today reads by position; each TodayAsync1 builds a new one off the UI thread
     * and puts it here on the UI thread, with the new adapter.
     */
    static ArrayList<HashMap<String, String>> todaylist1 = new ArrayList<>();
    /**
     * Each TodayAsync1 reads this when its background step runs, not when it is started, so it
     * must be set before execute, and a run that starts late sees whatever value was assigned
     * last.
     */
    static String uurl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageview);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Message.this, Sendmessage.class);
                startActivity(i);
            }
        });
        Button busv = (Button) findViewById(R.id.busbutton);
        Button schoolv = (Button) findViewById(R.id.schoolbutton);
        final View busv1 = findViewById(R.id.bus_view1);
        final View schoolv1 = findViewById(R.id.school_view1);
        busv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bus button keeps the endpoint the recent/history tabs chose: statusid "1"
                // selects pmessage.php with both ids, and any other value selects psentbox.php
                // with fid only.
                if (statusid.equals("1")) {
                    uurl = URLS.Baseurl + "pmessage.php?ba_id=" + bid + "&student_id=" + fid;
                } else {
                    uurl = URLS.Baseurl + "psentbox.php?student_id=" + fid;
                }
                // Set before execute so the background filter keeps bus rows; e.g. after History
                // then Bus, the sent list is fetched and only rows whose status is "1" remain.
                statmid = "1";
                new TodayAsync1().execute();
                schoolv1.setVisibility(View.GONE);
                busv1.setVisibility(View.VISIBLE);

            }
        });
        schoolv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusid.equals("1")) {
                    uurl = URLS.Baseurl + "pmessage.php?ba_id=" + bid + "&student_id=" + fid;
                } else {
                    uurl = URLS.Baseurl + "psentbox.php?student_id=" + fid;
                }

                // School keeps status "2" rows; the visible list changes only when the task
                // finishes.
                statmid = "2";
                new TodayAsync1().execute();
                schoolv1.setVisibility(View.VISIBLE);
                busv1.setVisibility(View.GONE);

            }
        });
        // Read before the first URL is built; the listeners above use bid and fid only when
        // clicked, by which time these are set.
        SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
        fid = settings.getString("fid", null);
        bid = settings.getString("bid", null);
        todayschedule = (Button) findViewById(R.id.btn_recent);
        pastschedule = (Button) findViewById(R.id.btn_history);
        today = findViewById(R.id.v_recent1);
        past = findViewById(R.id.v_history11);
        todaylist = (ListView) findViewById(R.id.todaylist);
        // First load uses the inbox endpoint with the default statmid "1", so the screen opens on
        // inbox bus messages.
        uurl = URLS.Baseurl + "pmessage.php?ba_id=" + bid + "&student_id=" + fid;
        new TodayAsync1().execute();
        todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
        today.setVisibility(View.VISIBLE);
        todaylist.setVisibility(View.VISIBLE);
        past.setVisibility(View.GONE);
        todayschedule.setTextColor(getResources().getColor(R.color.navicationcolor));
        todayschedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tab switch resets only statusid; statmid keeps the last bus/school choice, so
                // School then Recent fetches the inbox filtered to status "2".
                statusid = "1";
                uurl = URLS.Baseurl + "pmessage.php?ba_id=" + bid + "&student_id=" + fid;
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
                statusid = "2";
                // The sent endpoint takes only fid, with no bid.
                uurl = URLS.Baseurl + "psentbox.php?student_id=" + fid;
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
        String Dphoto = sharedPreferences.getString("DOCTOR_IMG", null);
        todaylist.setVisibility(View.VISIBLE);
    }

    public void home(View view) {
        Intent i = new Intent(Message.this, StudentContectDetails.class);
        // finish() only marks this screen to close; the next screen still starts, and this one
        // leaves the back stack.
        finish();
        startActivity(i);
    }

    public void logout(View view) {
        // The logout itself happens in cleargcm's onPostExecute, after the server call returns.
        new cleargcm().execute();
    }

    public void mapview(View view) {
        Intent i = new Intent(Message.this, TrackingActivity.class);
        startActivity(i);
    }

    public void message(View view) {
        Intent i = new Intent(Message.this, Message.class);
        // Restarting this screen resets statusid and statmid to "1", giving the default inbox bus
        // view.
        finish();
        startActivity(i);
    }

    public void notification(View view) {
        Intent i = new Intent(Message.this, Notification.class);
        finish();
        startActivity(i);
    }

    public void changepassword(View view) {
        Intent i = new Intent(Message.this, Settings.class);
        startActivity(i);
    }

    public void report(View view) {
        Intent i = new Intent(Message.this, PickupDropStatus.class);
        finish();
        startActivity(i);
    }

    /**
     * One fetch-and-filter run. Each click starts a new one and each finishing run replaces the
     * list, so the run that finishes last decides what is shown.
     */
    public class TodayAsync1 extends AsyncTask<Void, Void, String> {

        String response, ststus, Name;
        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        /** Built off the UI thread; onPostExecute puts it in todaylist1 with the new adapter. */
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Message.this);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A new list per run, so a run never appends to the rows already on screen.
            rows = new ArrayList<>();
            List<NameValuePair> urlParameters = new ArrayList<>();
            ServiceHandler sh = new ServiceHandler();
            urlParameters.add(new BasicNameValuePair("sp_id", Cid));
            try {
                // Posts to uurl as it stands at this moment; the ids travel in its query string.
                response = sh.makeServiceCall(uurl, ServiceHandler.POST);
                JSONObject jsonObject = new JSONObject(response);
                // A null or non-JSON reply, a missing "List" key, or an item lacking Message, Time
                // or status throws into the catch; rows added before the throw stay in rows.
                JSONArray jsonArray = jsonObject.getJSONArray("List");
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    hashMap = new HashMap<>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(ii);
                    String Message = jsonObject1.getString("Message");
                    String Time = jsonObject1.getString("Time");
                    String status = jsonObject1.getString("status");
                    // keep only messages from the selected sender (bus or school)
                    if (status.equals(statmid)) {
                        hashMap.put("Message", Message);
                        hashMap.put("Time", Time);
                        hashMap.put("Status", status);
                        rows.add(hashMap);
                    }
                }
            } catch (Exception e) {
                Log.e("dfg", "" + e);
                // Null is how onPostExecute learns that the fetch failed.
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissing the dialog of a destroyed activity would fail, so the dismissal is
            // skipped then.
            if (!isDestroyed()) progressDialog.dismiss();
            if (s == null) {
                Toast.makeText(Message.this, " Network Error ", Toast.LENGTH_SHORT).show();
            }
            // Installed even after an error, so a failed fetch shows an empty or partial list
            // rather than the previous one; swapping the list on the UI thread together with the
            // new adapter keeps getCount and getView reading the same list.
            todaylist1 = rows;
            todaylist.setAdapter(new Today());
        }
    }

    /**
     * Reads rows straight from the static todaylist1 by position.
     */
    public class Today extends BaseAdapter {
        @Override
        public int getCount() {
            return todaylist1.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when the ListView has none
            // to give.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.activity_messageadapter, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.message_recive);
            TextView date = (TextView) convertView.findViewById(R.id.messagedatanotification);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView imgtxt=(TextView) convertView.findViewById(R.id.busorschool);
            // Status "2" shows the school icon and label and any other value shows the bus ones;
            // because rows were filtered by statmid, every row in one list shows the same icon.
            if (todaylist1.get(position).get("Status").equals("2")) {
                image.setImageResource(R.drawable.school12);
                imgtxt.setText("Sch. Supervisior");
            } else {
                image.setImageResource(R.drawable.busbus);
                imgtxt.setText("Bus Attendant");
            }
            date.setText(todaylist1.get(position).get("Message"));
            time.setText(todaylist1.get(position).get("Time"));
            return convertView;
        }
    }

    /**
     * Fetches the url field with GET and only checks that the reply parses to an object holding a
     * "List" array; any exception's text is kept in Error, and onPostExecute shows it in a toast
     * or else reports the message as sent.
     */
    private class LongOperation1 extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        String response;
        String ststus;
        String Name;
        String rid, status;
        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        private ProgressDialog Dialog = new ProgressDialog(Message.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("sending message ");
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                HttpGet httpget = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpget, responseHandler);
                JSONObject json = new JSONObject(Content);
                JSONArray jsonArray = json.getJSONArray("List");
            } catch (Exception e) {
                Error = " " + e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (Error != null) {
                Toast.makeText(getApplicationContext(), " error " + Error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), " Message sent ", Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Logout: sends the stored fid to clearParentGCM.php, then drops all local login data.
     */
    private class cleargcm extends AsyncTask<String, Void, Void> {
        String response, ststus, Name;
        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(Message.this.getApplicationContext());
        String rid, status;
        String fromid;

        @Override
        protected void onPreExecute() {
            // fid is read on the UI thread and copied into fromid, which is the only value the
            // background step uses.
            SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
            fromid = settings.getString("fid", null);
            Log.v("upate url", URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);
        }

        @Override
        protected Void doInBackground(String... urls) {
            HttpClient Client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // Only IOException is caught; on failure Content stays null and is logged as
                // "null".
                Content = Client.execute(httpget, responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply", "" + Content);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (Error != null) {
            } else {
            }
            // Runs whatever the server answered: clear() removes every key in "school1", fid and
            // bid included, and commit() writes synchronously before the login screen opens.
            SharedPreferences preferences = getSharedPreferences("school1", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            finish();
            startActivity(i);
        }
    }
}
