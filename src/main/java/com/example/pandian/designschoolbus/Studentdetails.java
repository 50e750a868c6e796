/*
 * Shows the signed-in family's student profile and registers the device for push messages.
 * onCreate reads the student id `fid` from the "school1" preferences and starts `JSONAsyncTask`.
 * That task fetches `stuprofile.php`, builds the list the adapter shows, and copies contact fields
 * back into the same preferences. Four seconds after the fetch ends, the screen opens
 * `Notification` and finishes. At the same time, `getRegId` gets a GCM registration id in the
 * background and then starts `SendGcmIdOperation`, which sends that id with `fid` to the server.
 * The navigation handlers finish this screen and open another. `logout` clears the server's push
 * id, wipes "school1" and returns to login.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.URLS;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Studentdetails extends AppCompatActivity{
    /**
     * Student id from the "school1" preferences, or null if none is stored. String concatenation
     * then puts the text "null" into each request URL.
     */
    String fid;
    /**
     * The same list object is passed to the adapter. It is changed only on the UI thread, in
     * `JSONAsyncTask.onPostExecute`.
     */
    ArrayList<StudentContact> actorsList;
    StudentfullContactAdapter adapter;
    String bid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This request has to come before `setContentView`, which is why it runs ahead of
        // `super.onCreate` and the layout.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentdetailsform);

        actorsList = new ArrayList<StudentContact>();
        SharedPreferences settings = getSharedPreferences("school1",MODE_PRIVATE);
         fid = settings.getString("fid", null);
         bid = settings.getString("bid", null);
        // The task starts before `adapter` is assigned. This still works because `onPostExecute`
        // is posted to the main looper, so it cannot run until `onCreate` has returned.
        new JSONAsyncTask().execute(URLS.Baseurl+"stuprofile.php?student_id="+fid);
        ListView lv = (ListView)findViewById(R.id.listViewstudent);
        // The adapter keeps this exact list, so a later `addAll` followed by
        // `notifyDataSetChanged` makes the new rows appear.
        adapter =  new StudentfullContactAdapter(getApplicationContext(), R.layout.activity_studentdetails, actorsList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Toast.makeText(getApplicationContext(),actorsList.get(position).getName(), Toast.LENGTH_LONG).show();
            }
        });

        // Runs alongside the profile fetch. Neither task waits for the other.
        getRegId();
    }
    /**
     * Holds the GCM registration id. It is written on the background thread in `doInBackground`
     * and read in `SendGcmIdOperation.onPreExecute`. It is "" if registration failed.
     */
    String tockmessg;
    public void getRegId() {

        class RegisterInBackground extends AsyncTask<Void, Void, String> {
            String Content=null;
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                GoogleCloudMessaging gcm = null;

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());

                        // `register` does blocking network I/O, so it runs here off the UI thread.
                        // If it throws `IOException`, `msg` keeps its "" value.
                        String regid = gcm.register("YOUR_GCM_SENDER_ID");
                        msg = regid;
                        Log.i("GCM", msg);

                    }
                } catch (IOException ex) {
                    // No id: an error text is no push id, so msg stays "".
                    Log.e("GCM", "Error :" + ex.getMessage());

                }

                // Stored in the activity field so that `SendGcmIdOperation`, a separate task, can
                // read the id.
                tockmessg=msg;
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.v("fid is "+fid+"  gcm token", msg + "\n");

                // Started only from here because AsyncTask makes `doInBackground` finish before
                // `onPostExecute`. That guarantees `tockmessg` is already set when the send task
                // reads it.
                new SendGcmIdOperation().execute();


            }
        }
        // The three nulls are ignored `Void` parameters.
        new RegisterInBackground().execute(null, null, null);


    }
    /**
     * Becomes true on the first back press and is reset to false 2000 ms later by a posted
     * Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press while the flag is set lets the default handler finish the screen. For
        // example, presses at 0 s and 1.5 s exit. A second press at 2.5 s counts as a new first
        // press and only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }

    }


    /**
     * Fetches the profile for the URL given to `execute`. It parses each element of the "List"
     * array into a `StudentContact` held in `loaded`, and writes contact fields into "school1". On
     * the UI thread it then hands the rows to the adapter and schedules the move to
     * `Notification`.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        /** Built off the UI thread; onPostExecute adds it to the adapter's actorsList. */
        ArrayList<StudentContact> loaded = new ArrayList<StudentContact>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Studentdetails.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Please Wait");
            dialog.show();
            // With cancel turned off, the user cannot dismiss the dialog with back while the fetch
            // runs. `onPostExecute` is the only place that closes it.
            dialog.setCancelable(false);
        }


        @Override
        protected Boolean doInBackground(String... urls) {
            try {

                // A plain GET on the URL given to `execute`. Its query string carries the student
                // id.
                HttpGet httppost = new HttpGet(urls[0]);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                int status = response.getStatusLine().getStatusCode();

                // Only status 200 is parsed. Any other status skips to `return false` with
                // `loaded` still empty.
                if (status == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);


                    JSONObject jsono = new JSONObject(data);
                    // The body must be a JSON object holding a "List" array. Otherwise
                    // `JSONException` ends the task with `false`.
                    JSONArray jarray = jsono.getJSONArray("List");

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);

                        StudentContact actor = new StudentContact();

                        // `getString` throws `JSONException` if a key is missing. That stops the
                        // loop: elements already added stay in `loaded`, and the task returns
                        // false.
                        actor.setName(object.getString("Student name"));
                        actor.setDescription(object.getString("Grade"));
                        // The adapter shows `getDob` in its school-name view and `getCountry`
                        // after "Mr.". These keys therefore decide what those two views display.
                        actor.setDob(object.getString("School"));
                        actor.setCountry(object.getString("Father Name"));
                        actor.setHeight(object.getString("Father Occupation"));
                        actor.setSpouse(object.getString("Father Mobile No."));
                        actor.setFathermail(object.getString("Father Email"));
                        actor.setChildren(object.getString("Mother Name"));
                        actor.setMotherphno(object.getString("Mother Ph. No."));
                        actor.setMothermailid(object.getString("Mother Email"));
                        actor.setNanniname(object.getString("Nanny Name"));
                        actor.setSisname(object.getString("Nanny Phone No."));
                        actor.setSisnam(object.getString("Sibling Name"));
                        // The server sends photo paths relative to the base URL. Prefixing them
                        // gives Picasso a full URL to load.
                        actor.setImage(URLS.Baseurl+object.getString("Photo"));
                        actor.setImagefather(URLS.Baseurl+object.getString("Father Photo"));
                        actor.setImagemother(URLS.Baseurl+object.getString("Mother Photo"));
                        actor.setImagenanni(URLS.Baseurl+object.getString("Nanny Photo"));
                        actor.setImagesis(URLS.Baseurl+object.getString("Sibling Photo"));
                        // The preferences are rewritten for every element, so with several
                        // elements the last one wins. For example, with two students, "sname" ends
                        // up holding the second name. "Father Phone No." and "Mother Mobile No."
                        // are read only here, so if either is missing the current actor is never
                        // added.
                        SharedPreferences pref= getSharedPreferences("school1",MODE_PRIVATE);
                        SharedPreferences.Editor editor=pref.edit();
                        editor.putString("sname",object.getString("Student name"));
                        editor.putString("fphno",object.getString("Father Mobile No."));
                        editor.putString("fanotherno",object.getString("Father Phone No."));
                        editor.putString("fmail",object.getString("Father Email"));
                        editor.putString("mphno",object.getString("Mother Ph. No."));
                        editor.putString("manotherno",object.getString("Mother Mobile No."));
                        editor.putString("mmail",object.getString("Mother Email"));
                        editor.putString("nphoto",URLS.Baseurl + object.getString("Nanny Photo"));
                        editor.putString("studentphoto",URLS.Baseurl + object.getString("Photo"));
                        editor.putString("nname",object.getString("Nanny Name"));
                        editor.putString("nphno",object.getString("Nanny Phone No."));
                        // `commit` writes synchronously, which is acceptable on this background
                        // thread. Other screens read these keys later.
                        editor.commit();
                        loaded.add(actor);

                    }
                    // Reached only after every element has been parsed and stored.
                    return true;
                }

            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        protected void onPostExecute(Boolean result) {


            try {
                // Dismissing can throw if the dialog's window is already gone. Both catch blocks
                // swallow that, and `finally` clears the reference either way.
                if ((this.dialog != null)
                        && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {} catch (final Exception e) {
            } finally {
                this.dialog = null;
            }


            // An ArrayAdapter's backing list must be changed on the UI thread. That is why
            // `loaded` is built in the background and merged here. On a failed or partial fetch,
            // whatever parsed before the error is still added.
            actorsList.addAll(loaded);
            adapter.notifyDataSetChanged();
            // Move on to the notification screen after four seconds, unless this screen has been
            // left for another one by then
            Handler handler = new Handler();
            // Scheduled whether the fetch succeeded or not, so the screen always moves on after
            // 4000 ms.
            handler.postDelayed(new Runnable(){
                public void run() {
                    if (isFinishing()) return;
                    Intent i = new Intent(Studentdetails.this, Notification.class);
                    startActivity(i);

                    finish();
                }
            }, 4000);

            // The failure toast appears only when the body was not fully parsed, was not status
            // 200, or the request threw.
            if (!result)
                Toast.makeText(getApplicationContext(),
                        "Unable to fetch data from server", Toast.LENGTH_LONG)
                        .show();
        }

    }


    /**
     * Sends `tockmessg`, URL-encoded, together with `fid` to `getParentGCM.php`. It is started
     * only from `RegisterInBackground.onPostExecute`.
     */
    private class SendGcmIdOperation extends AsyncTask<String, Void, Void> {
        String Name, status, ststus, rid, response;
        HashMap<String, String> hashMap;

        private String Error = null;
        ProgressDialog progressDialog;
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private ProgressDialog Dialog = new ProgressDialog(Studentdetails.this);
        String encodedToken;

        protected void onPreExecute() {
            try {
                // `""+tockmessg` turns a null into "null". URL encoding escapes reserved
                // characters in the token; for example, "a:b" becomes "a%3Ab".
                encodedToken = URLEncoder.encode(""+tockmessg, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The logged URL shows the raw token, not `encodedToken`.
            Log.v("upate url", URLS.Baseurl+"getParentGCM.php?student_id=" +fid+"&gcm="+tockmessg );
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpClient Client = new DefaultHttpClient();
            // Built from `encodedToken`, which `onPreExecute` set on the UI thread before this
            // method runs.
            String URL = URLS.Baseurl+"getParentGCM.php?student_id=" +fid+"&gcm="+encodedToken+"&api=YOUR_API_KEY";
            HttpGet httpGet = new HttpGet(URL);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // `BasicResponseHandler` throws for any status of 300 or above, so `Content` stays
                // null on such replies as well as on network failures.
                Content = Client.execute(httpGet, responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply",""+Content);
            return null;
        }

        protected void onPostExecute(Void unused) {

            if (Error != null) {

                Toast.makeText(Studentdetails.this,"gps reply is "+Content, Toast.LENGTH_SHORT).show();
                Toast.makeText(getApplicationContext(),
                        "Enter Username And Password", Toast.LENGTH_SHORT)
                        .show();

            }

        }
    }
    /**
     * `finish` only marks this screen to close, so `startActivity` still launches the next one.
     * The same order is used by all the navigation handlers below.
     */
    public void home(View view) {
        Intent i = new Intent(this, StudentContectDetails.class);
        finish();
        startActivity(i);
    }

    public void logout(View view) {
        new cleargcm().execute();
    }

    public void mapview(View view) {
        Intent i = new Intent(this, TrackingActivity.class);
        finish();
        startActivity(i);
    }

    public void changepassword(View view) {
        Intent i = new Intent(this, Settings.class);
        finish();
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

    public void report(View view) {
        Intent i = new Intent(this, PickupDropStatus.class);
        finish();
        startActivity(i);
    }
    /**
     * Logout: asks `clearParentGCM.php` to forget this student's push id, then wipes the local
     * session and opens `LoginActivity`.
     */
    private class cleargcm extends AsyncTask<String, Void, Void> {
        String Name, status, ststus, rid, response,fromid;
        HashMap<String, String> hashMap;
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        ProgressDialog progressDialog;

        private ProgressDialog Dialog = new ProgressDialog(Studentdetails.this.getApplicationContext());

        protected void onPreExecute() {
            SharedPreferences preferences=getSharedPreferences("school1",MODE_PRIVATE);
            // Reads the id from preferences again instead of using the field. Either way, both
            // hold the value stored for "fid".
            fromid=preferences.getString("fid",null);
            Log.v("upate url", URLS.Baseurl+"clearParentGCM.php?student_id=" +fromid);
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpClient Client = new DefaultHttpClient();
            String URL = URLS.Baseurl+"clearParentGCM.php?student_id=" +fromid;
            HttpGet httpGet = new HttpGet(URL);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // The reply is only logged. A failed request still falls through to the local
                // logout below.
                Content = Client.execute(httpGet, responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply",""+Content);
            return null;
        }

        protected void onPostExecute(Void unused) {

            if (Error != null) {


            }
            SharedPreferences pref=getSharedPreferences("school1",MODE_PRIVATE);
            SharedPreferences.Editor editor=pref.edit();
            // Removes every key in "school1", including "fid", "bid" and the cached contact
            // fields. Screens that read them will find nothing until the next login.
            editor.clear();
            editor.commit();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            finish();
            startActivity(i);

        }
    }

}
