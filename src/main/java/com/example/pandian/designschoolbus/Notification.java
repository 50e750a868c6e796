/*
 * Shows a student's name, photo, pickup and drop times and a list of notifications fetched from
 * the server. onCreate reads the student's details from the "school1" preferences, loads the photo
 * through Picasso and calls LongOperstion. Its GetDataJson posts to pnotification.php with fid and
 * reads the whole reply into a string off the UI thread. On the UI thread that string goes into
 * STUDENTNOTIFICATION, and studentInformationlist then parses it, fills the list through a
 * SimpleAdapter and copies the pickup and drop times into the text views and the preferences.
 * Logout runs cleargcm, which calls the server, clears "school1" and opens the login screen.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.URLS;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends AppCompatActivity {
    ListView listviewmessages;
    String fid,stdname;
    /**
     * Keys of each "List" item in the reply; the last two contain spaces and must match the
     * server's keys exactly, and TAG_MESSAGE and TAG_Time also serve as the SimpleAdapter's map
     * keys.
     */
    private static final String TAG_List = "List";
    private static final String TAG_MESSAGE= "Message";
    private static final String TAG_Time= "Time";
    private static final String TAG_pickup= "Morning Pickup Time";
    private static final String TAG_drop= "Afternoon Drop Time";
    /**
     * Created once in onCreate; each parse appends to it.
     */
    ArrayList<HashMap<String, String>> listinformation123;
TextView  picktime,droptime,studtname;
    String pickup,drop,studentphoto;
    ImageView studentimage;
    /**
     * Raw reply text, set just before studentInformationlist reads it, so that method can only run
     * after a fetch has stored it.
     */
    String    STUDENTNOTIFICATION;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        SharedPreferences  settings = getSharedPreferences("school1", MODE_PRIVATE);
        studentphoto = settings.getString("studentphoto", null);
        fid = settings.getString("fid", null);
        stdname = settings.getString("sname", null);
        listinformation123 = new ArrayList<>();
        listviewmessages=(ListView)findViewById(R.id.listViewnotification);
        picktime=(TextView)findViewById(R.id.pickuptime);
        studtname=(TextView)findViewById(R.id.studentname);
        droptime=(TextView)findViewById(R.id.droptime);
        studentimage=(ImageView)findViewById(R.id.studentimage);
        // Picasso loads the photo asynchronously and shows the placeholder image until it arrives.
        Picasso.with(getApplicationContext()).load(studentphoto).placeholder(R.drawable.image).into(studentimage);
        studtname.setText(stdname);
        LongOperstion();
    }
    /**
     * Touches views and the adapter, so it must run on the UI thread, which is where onPostExecute
     * calls it.
     */
    protected void studentInformationlist() {
        try {
            JSONObject jsonObject = new JSONObject(STUDENTNOTIFICATION);
            JSONArray jsonArray = jsonObject.getJSONArray(TAG_List);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String message = json.getString(TAG_MESSAGE);
                 String  time = json.getString(TAG_Time);
                // An item missing any of the four keys throws JSONException; the catch then skips
                // setting the adapter, though times from earlier items stay on screen.
                String pickup = json.getString(TAG_pickup);
                String drop = json.getString(TAG_drop);
                HashMap<String, String> information = new HashMap<>();
                information.put(TAG_MESSAGE, message);
                information .put(TAG_Time, time);
                information .put(TAG_pickup, pickup);
                information .put(TAG_drop, drop);
                // Each item overwrites pickup and drop in both the preferences and the views, so
                // the last item wins: with three items both hold the third item's times, and
                // commit() writes synchronously once per item.
                SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("pickup", pickup); // Storing string
                editor.putString("drop", drop); // Storing string
                editor.commit(); // commit changes
                picktime.setText(pickup);
                droptime.setText(drop);
                listinformation123.add(information);
            }
            // Rows show only message and time; the pickup and drop values in each map are bound to
            // no row view.
            ListAdapter adapter = new SimpleAdapter( this, listinformation123, R.layout.activity_notificationview, new String[]{ TAG_MESSAGE,TAG_Time},
                    new int[]{ R.id.messagedatanotification,R.id.time});
            listviewmessages.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void LongOperstion() {
        class GetDataJson extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient(new BasicHttpParams());
                // fid goes in the query string, so if it was missing from the preferences the URL
                // holds the text "null".
                HttpPost httpPost = new HttpPost(URLS.Baseurl+"pnotification.php?student_id="+fid);

                httpPost.setHeader("content-type", "application/json");

                InputStream inputStream = null;
                String result = null;
                try {
                    HttpResponse response = defaultHttpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // Reads the whole body line by line and adds "\n" after each line, so the
                    // result ends with a newline.
                    BufferedReader reader =new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while((line = reader.readLine()) !=null)
                    {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }catch(Exception e)
                {
                    // Any failure while sending or reading leaves result null.
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        // Closed in finally whether reading worked or not; a failure while closing
                        // is ignored.
                        if (inputStream!=null)inputStream.close();

                    }catch(Exception e)
                    {

                    }
                }
                return result;

            }
            @Override
            protected void onPostExecute(String result) {
                // No answer (null): nothing to show but the failure.
                if (result == null) {
                    Toast.makeText(Notification.this, " Network Error ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored first because studentInformationlist reads the field rather than taking a
                // parameter.
                STUDENTNOTIFICATION=result;
                studentInformationlist();
            }
        }
        // Runs once per onCreate; notification() restarts the screen and so fetches again.
        new GetDataJson().execute();
    }
    public void home(View view){
        Intent i = new Intent(Notification.this , StudentContectDetails.class);
        finish();
        startActivity(i);
    }
    public void logout(View view) {
        // The logout itself happens in cleargcm's onPostExecute, after the server call returns.
        new cleargcm().execute();
    }
    public void mapview(View view) {
        Intent i = new Intent(Notification.this, TrackingActivity.class);
        finish();
        startActivity(i);
    }
    public void changepassword(View view){
        Intent i = new Intent(Notification.this , Settings.class);
        finish();
        startActivity(i);
    }
    public void message(View view){
        Intent i = new Intent(Notification.this , Message.class);
        finish();
        startActivity(i);
    }
    public void notification(View view){
        Intent i = new Intent(Notification.this , Notification.class);
        finish();
        startActivity(i);
    }
    public void report(View view){
        Intent i = new Intent(Notification.this , PickupDropStatus.class);
        finish();
        startActivity(i);
    }
    /**
     * Logout: sends the stored fid to clearParentGCM.php, then drops all local login data.
     */
    private class cleargcm extends AsyncTask<String, Void, Void>
    {
        String response, ststus, Name;
        HashMap<String, String> hashMap;
        ProgressDialog progressDialog;
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(Notification.this.getApplicationContext());
        String rid, status;
        String fromid;

        @Override
        protected void onPreExecute() {
            // fid is read on the UI thread and copied into fromid, which is the only value the
            // background step uses.
            SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
            fromid = settings.getString("fid", null);
            Log.v("upate url",URLS.Baseurl + "clearParentGCM.php?student_id=" +fromid);
        }

        @Override
        protected Void doInBackground(String... urls)
        {
            HttpClient Client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URLS.Baseurl + "clearParentGCM.php?student_id=" +fromid);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // Only IOException is caught; on failure Content stays null and is logged as
                // "null".
                Content = Client.execute(httpget, responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply",""+Content);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            if (Error != null) {}   else {}
            // Runs whatever the server answered: clear() removes every key in "school1", and
            // commit() writes synchronously before the login screen opens.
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
