/*
 * Settings menu screen whose three buttons open the change-password, update-profile and
 * add-authorized-person screens. The methods taking a View navigate to other screens, most of them
 * finishing this one first. logout starts cleargcm, which asks the server to clear the
 * registration for the stored student id, then wipes the "school1" preferences and opens the login
 * screen whatever the server replied.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.pandian.designschoolbus.util.URLS;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Settings  extends AppCompatActivity {
    Button changepwd;
    Button updatepfile;
    Button addauthorizedpersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        changepwd=(Button)findViewById(R.id.changepassword);
        updatepfile=(Button)findViewById(R.id.updateprofile);
        addauthorizedpersion=(Button)findViewById(R.id.buttonaddauthorized);

        // These three buttons start their screens without finishing this one, so Back returns to
        // the settings menu.
        changepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Settings.this,ChangePassword.class);
                startActivity(i);
            }
        });
        updatepfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Settings.this,UpdateProfiles.class);
                startActivity(i);
            }
        });
        addauthorizedpersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Settings.this,AddAuthorized.class);
                startActivity(i);
            }
        });

    }
    public void home(View view) {
        Intent i = new Intent(Settings.this, StudentContectDetails.class);

        // Finishing before starting the next screen keeps this one off the back stack.
        finish();
        startActivity(i);
    }

    public void logout(View view) {
        new cleargcm().execute();
    }

    public void mapview(View view) {
        Intent i = new Intent(Settings.this, TrackingActivity.class);
        // Unlike the SentMessages version, mapview here finishes this screen, so Back from
        // tracking does not come back.
        finish();
        startActivity(i);
    }





    public void changepassword(View view) {
        // This opens another Settings instance on top of the current one.
        Intent i = new Intent(Settings.this, Settings.class);
        startActivity(i);
    }

    public void message(View view) {
        Intent i = new Intent(Settings.this, Message.class);
        finish();
        startActivity(i);
    }
    public void notification(View view) {
        // The notification handler here opens Studentdetails.
        Intent i = new Intent(Settings.this, Studentdetails.class);
        finish();
        startActivity(i);
    }

    public void report(View view) {
        Intent i = new Intent(Settings.this, PickupDropStatus.class);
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
            SharedPreferences settings = getSharedPreferences("school1",Context.MODE_PRIVATE);
            // The id is read on the UI thread so doInBackground can build its URL from fromid.
            fromid = settings.getString("fid", null);
            Log.v("upate url", URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpClient Client = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(URLS.Baseurl + "clearParentGCM.php?student_id=" + fromid);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // Non-2xx replies and I/O failures both land in this catch; Content stays null and
                // logout still proceeds.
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
            // clear drops every key in "school1", and commit writes synchronously before the login
            // screen starts.
            editor.clear();
            editor.commit();
            Intent i_Details = new Intent(getApplicationContext(), LoginActivity.class);
            // Finishing first keeps this screen off the back stack behind the login screen.
            finish();
            startActivity(i_Details);
        }
    }
}
