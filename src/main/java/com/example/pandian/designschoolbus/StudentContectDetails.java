/*
 * Screen that shows one student's profile and the people authorized to collect them. onCreate
 * reads the student id "fid" from the "school1" preferences and starts two background GET
 * requests. The profile response becomes Student rows appended to actorsList for the ListView. The
 * authorized-person response fills parallel arrays that are handed to a ViewPager adapter. The
 * button handlers close this screen and open another, and logout calls the server, wipes the saved
 * preferences and returns to login.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.URLS;

import java.io.IOException;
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

public class StudentContectDetails extends AppCompatActivity {
    ArrayList<Student> actorsList;
    StudentContactAdapter adapter;
    /**
     * Copied from the "school1" preferences in onCreate; fid is the student_id query value of all
     * three request URLs.
     */
    String fid,bid;
    /**
     * Parallel arrays filled by JSONAsyncTask1, where index i in each one describes the same
     * authorized person; they stay null until that task gets a 200 response with a readable
     * "List".
     */
    String[] status1,authorized_Per,setPersonName,relation,person_contact,person_photo,leftrightstatus;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentfullcontact);
        actorsList = new ArrayList<Student>();
        //retrieving user id
        SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
        fid = settings.getString("fid", null);
        bid = settings.getString("bid", null);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A missing "fid" preference is concatenated as the text "null", so the request still goes
        // out with student_id=null.
        new JSONAsyncTask().execute(URLS.Baseurl+"stuprofile.php?student_id="+fid);
        Log.e("urltorun",URLS.Baseurl+"stuprofile.php?student_id="+fid);

        new JSONAsyncTask1().execute(URLS.Baseurl+"viewauthperson.php?student_id="+fid);
        ListView listview = (ListView) findViewById(R.id.listViewstudent);
        // The tasks are started above, yet adapter is still assigned first: onPostExecute is
        // posted to the main thread, which is busy running onCreate until it returns.
        adapter = new StudentContactAdapter(getApplicationContext(),
                R.layout.activity_studentfullinformation, actorsList);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                // Position indexes actorsList directly because the adapter was built over that
                // same list instance.
                Toast.makeText(getApplicationContext(), actorsList.get(position).getName(), Toast.LENGTH_LONG).show();


            }
        });
    }

    public void home(View view) {
        // Targets this same class, so "home" replaces the screen with a fresh instance whose
        // onCreate downloads everything again.
        Intent i = new Intent(StudentContectDetails.this, StudentContectDetails.class);
        finish();
        startActivity(i);
    }

    public void logout(View view) {
        new cleargcm().execute();

    }

    public void changepassword(View view) {
        Intent i = new Intent(StudentContectDetails.this, Settings.class);
        finish();
        startActivity(i);

    }

    public void mapview(View view) {
        Intent i = new Intent(StudentContectDetails.this, TrackingActivity.class);
        finish();
        startActivity(i);
    }

    public void message(View view) {
        Intent i = new Intent(StudentContectDetails.this, Message.class);
        finish();
        startActivity(i);
    }

    public void notification(View view) {
        Intent i = new Intent(StudentContectDetails.this, Notification.class);
        finish();
        startActivity(i);
    }

    public void report(View view) {
        Intent i = new Intent(StudentContectDetails.this, PickupDropStatus.class);
        finish();
        startActivity(i);
    }
    /**
     * Logout task that asks the server to clear the parent's registration for this student, then
     * ends the session locally.
     */
    private class cleargcm extends AsyncTask<String, Void, Void> {
        private String Content,fromid;
        String response,ststus;

        private final HttpClient Client = new DefaultHttpClient();
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(getApplicationContext());
        ProgressDialog progressDialog;
        String Name,status,rid;
        HashMap<String, String> hashMap;

        protected void onPreExecute() {

            // NOTE: You can call UI Element here.

            SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
            // Read here on the UI thread before the preferences are cleared in onPostExecute,
            // which runs after the request.
            fromid = settings.getString("fid",null);
            Log.v("upate url", URLS.Baseurl+"clearParentGCM.php?student_id="+fromid);

        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {
            HttpClient Client = new DefaultHttpClient();
            // The urls argument from execute() is ignored; the address is built from fromid
            // instead.
            HttpGet httpGet = new HttpGet(URLS.Baseurl+"clearParentGCM.php?student_id="+fromid);
            ResponseHandler<String> responseHandler=new BasicResponseHandler();
            try {

                // BasicResponseHandler throws an IOException subclass for non-2xx statuses, so any
                // failure leaves Content null and is only logged.
                Content =Client.execute(httpGet,responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("gcmreply",""+Content);


            return null;
        }

        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.

            if (Error != null) {

            }
            // Runs whatever the server replied: every "school1" key, fid and bid included, is
            // removed, so later screens no longer have the student id.
            SharedPreferences preferences = getSharedPreferences("school1",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            finish();
            startActivity(i);

        }
    }

    /**
     * Downloads the student profile and maps each element of the "List" array to a Student.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        /** Built off the UI thread; onPostExecute adds it to the adapter's actorsList. */
        ArrayList<Student> loaded = new ArrayList<Student>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(StudentContectDetails.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Please Wait");
            dialog.show();
            // Called after show(), so the back key cannot dismiss the dialog while the request
            // runs.
            dialog.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {

                HttpGet httppost = new HttpGet(urls[0]);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                int status = response.getStatusLine().getStatusCode();

                // A non-200 status skips parsing and falls through to return false, which makes
                // onPostExecute show the failure toast.
                if (status == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    Log.e("data",data);

                    JSONObject jsono = new JSONObject(data);
                    JSONArray jarray = jsono.getJSONArray("List");

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);

                        Student actor = new Student();

                        // optString returns an empty string for an absent key, so a missing field
                        // shows as blank and never throws. The keys must match the server's text
                        // exactly, spaces and punctuation included.
                        actor.setName(object.optString("Student name"));

                        actor.setDescription(object.optString("Gender"));
                        actor.setDob(object.optString("School"));
                        actor.setCountry(object.optString("Father Name"));
                        actor.setHeight(object.optString("Father Occupation"));
                        actor.setSpouse(object.optString("Father Mobile No."));
                        actor.setAnother(object.optString("Father Phone No."));
                        actor.setFathermail(object.optString("Father Email"));
                        actor.setChildren(object.optString("Mother Name"));
                        actor.setMotherphno(object.optString("Mother Ph. No."));
                        actor.setMotheranotherphno(object.optString("Mother Mobile No."));
                        actor.setMothermailid(object.optString("Mother Email"));
                        actor.setNanniname(object.optString("Nanny Name"));
                        actor.setSisname(object.optString("Nanny Phone No."));
                        actor.setpickuplocation(object.optString("Morning Pickup Location"));
                        actor.setvilla(object.optString("Villa/Flat"));
                        actor.setbilding(object.optString("Building Name"));
                        actor.setlocation(object.optString("Location"));
                        actor.setmakani(object.optString("Makani code"));
                        // Photo values are joined to Baseurl, so the server is expected to send
                        // relative paths; an absent photo yields just Baseurl.
                        actor.setImage(URLS.Baseurl + object.optString("Photo"));

                        actor.setImagefather(URLS.Baseurl + object.optString("Father Photo"));
                        actor.setImagemother(URLS.Baseurl + object.optString("Mother Photo"));
                        actor.setImagenanni(URLS.Baseurl + object.optString("Nanny Photo"));
                        actor.setImagesis(URLS.Baseurl + object.optString("Sibling Photo"));

                        actor.setmBAname(object.optString("Morning Ba Name"));
                        actor.setaBAname(object.optString("Afternoon Ba Name"));
                        actor.setmBusNo(object.optString("Morning Bus No"));
                        actor.setaBusNo(object.optString("Afternoon Bus No"));

                        Log.e("Image URL", URLS.Baseurl + object.optString("Photo"));

                        Log.e("Image URL", URLS.Baseurl + object.optString("Father Photo"));
                        Log.e("Image URL", URLS.Baseurl + object.optString("Mother Photo"));
                        Log.e("Image URL", URLS.Baseurl + object.optString("Nanny Photo"));
                        Log.e("Image URL", URLS.Baseurl + object.optString("Sibling Photo"));

                        // Rows are added one at a time, so a JSONException on a later element
                        // still leaves the earlier rows in loaded, and onPostExecute appends them
                        // alongside the failure toast.
                        loaded.add(actor);
                    }
                    return true;
                }

            } catch (ParseException e1) {
                e1.printStackTrace();
                Log.e("yhsgfhsdgchfgdshfd",""+e1);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("yhsgfhsdgchfgdshfd",""+e);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("yhsgfhsdgchfgdshfd",""+e);
            }
            // Reached on a caught exception or a non-200 status.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A dialog of a screen destroyed meanwhile (e.g. rotated) is no longer attached.
            if (!isDestroyed()) dialog.cancel();
            // Rows are only appended, never cleared, so each run adds to whatever the list
            // already holds.
            actorsList.addAll(loaded);
            adapter.notifyDataSetChanged();
            if (result == false)
                Toast.makeText(getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Downloads the authorized persons and turns them into arrays for the ViewPager, together with
     * the flags that say which arrows each page shows.
     */
    class JSONAsyncTask1 extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(StudentContectDetails.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Please Wait");
            dialog.show();
            dialog.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {

                HttpGet httppost = new HttpGet(urls[0]);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                int status = response.getStatusLine().getStatusCode();

                if (status == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);

                    JSONObject jsono = new JSONObject(data);
                    JSONArray jarray = jsono.getJSONArray("List");


                    // Each array is sized to the response length, so one index stays aligned
                    // across all of them.
                    status1= new String[jarray.length()];
                    authorized_Per= new String[jarray.length()];
                    setPersonName= new String[jarray.length()];
                    relation= new String[jarray.length()];
                    person_contact= new String[jarray.length()];
                    person_photo= new String[jarray.length()];
                    leftrightstatus= new String[jarray.length()];

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);

                        status1[i]          = object.optString("status");
                        authorized_Per[i]   = object.optString("Number of Authorized Persons");
                        setPersonName[i]    = object.optString("Authorized Person Name");
                        relation[i]         = object.optString("Relation");
                        person_contact[i]   = object.optString("Authorized Person Contact");
                        // Same relative-path handling as the profile photos: an absent value
                        // leaves only Baseurl.
                        person_photo[i]     = URLS.Baseurl+object.optString("Authorized Person Photo");
                        // Arrow flag by position. Three people give "1", "3", "2" (first, middle,
                        // last); two give "1", "2"; a single person gets "0".
                        if (jarray.length() > 1) {
                            if (i == 0) {
                                leftrightstatus[i] = "1"; //have only right arrow mark
                            } else if (i == jarray.length() - 1) {
                                leftrightstatus[i] = "2"; //have only left arrow mark
                            } else {
                                leftrightstatus[i] = "3"; //have both arrow mark
                            }
                        } else {
                            leftrightstatus[i] = "0";// don't have any arrow mark
                        }

                    }
                    return true;
                }

            } catch (ParseException e1) {
                e1.printStackTrace();
                Log.e("yhsgfhsdgchfgdshfd",""+e1);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("yhsgfhsdgchfgdshfd",""+e);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("yhsgfhsdgchfgdshfd",""+e);
            }
            // On this path the arrays keep their earlier contents, which are null if no run has
            // succeeded.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isDestroyed()) dialog.cancel();
            // Refreshes the profile ListView, not the pager, which gets a new adapter on the next
            // line.
            adapter.notifyDataSetChanged();

            // A new AddAuthorizedAdapter is built on every completion from the current array
            // fields, including after a failed request.
            viewPager.setAdapter(new AddAuthorizedAdapter(getApplicationContext(), status1, authorized_Per, relation, setPersonName, person_contact, person_photo,leftrightstatus));
            if (result == false)
                Toast.makeText(getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();

        }
    }

}
