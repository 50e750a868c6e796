/*
 * Lets a parent type a message and send it to either the bus coordinator or the school admin.
 * onCreate reads the student id and bus id from the "school1" preferences and starts with the
 * coordinator selected. buscoordinate and busadmin switch the recipient and swap the visible
 * indicator views. On a send click, the text is URL-encoded and put into a GET URL for the chosen
 * recipient, which is stored in the url field. LongOperation1 then calls that URL in the
 * background and checks the JSON reply. Once it finishes, this screen closes and the Message
 * screen opens, with a toast reporting either success or the error.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.URLS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Sendmessage extends AppCompatActivity {

    // 0 = bus coordinator, 1 = school admin
    int recipient;
    String fid,bid,url,encodedMessage;
    View today, past;


    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmessages);

        // The coordinator is the default, matching the view state that buscoordinate sets.
        recipient=0;
        today = findViewById(R.id.v_recent1);
        past = findViewById(R.id.v_history11);

        SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
        fid = settings.getString("fid", null);
        bid = settings.getString("bid", null);


        final EditText msg=(EditText)findViewById(R.id.editTextmessages123);
        Button send =(Button)findViewById(R.id.sendtomessage);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // "Bus late?" encodes to "Bus+late%3F"; UTF-8 is always supported in Java, so
                    // the catch branch is not reached in practice.
                    encodedMessage = URLEncoder.encode(msg.getText().toString(), "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // recipient is only ever set to 0 or 1, so exactly one of these two branches runs.
                if (recipient==0) {
                    // ba_id carries the bus id read from preferences in onCreate.
                    url = URLS.Baseurl + "p2bamessage.php?student_id=" + fid + "&message=" + encodedMessage + "&ba_id=" + bid;
                    new LongOperation1().execute("");

                }
                if (recipient==1) {
                    url = URLS.Baseurl + "p2schadmin.php?student_id=" + fid + "&message=" + encodedMessage;
                    new LongOperation1().execute("");

                }

                // Clearing the box is safe here, since the encoded text is already baked into url.
                msg.setText("");
            }
        });
    }

    public void buscoordinate(View v) {
        past.setVisibility(View.GONE);
        today.setVisibility(View.VISIBLE);
        recipient=0;
    }

    public void busadmin(View v) {
        today.setVisibility(View.GONE);
        past.setVisibility(View.VISIBLE);
        recipient=1;
    }

    private class LongOperation1 extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();

        private String Content;
        private String Error = null;
        /**
         * Created when the task is constructed in the click handler, so it uses the activity
         * context on the UI thread.
         */
        private ProgressDialog Dialog = new ProgressDialog(Sendmessage.this);
        HashMap<String, String> hashMap;

        String Name;
        ProgressDialog progressDialog;
        String response, rid, status, ststus;

        protected void onPreExecute() {
            Dialog.setMessage("Downloading source..");
            Dialog.show();
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {

            try {
                HttpGet get = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // Execute the GET call and obtain the response
                Content = Client.execute(get, responseHandler);


                // The reply must be JSON with a "List" array; the array is discarded, and only its
                // presence decides between success and error.
                JSONObject json = new JSONObject(Content);

                json.getJSONArray("List");


            } catch (Exception e) {
                // Any failure, from the network, the HTTP status or the JSON, sets Error, which
                // onPostExecute checks.
                Error = " " + e;
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // Avoids dismissing the dialog of an activity that has already been destroyed.
            if (!isDestroyed()) Dialog.dismiss();
            // Both branches close this screen and open Message; only the toast text differs.
            if (Error != null) {

                Toast.makeText(getApplicationContext(), "Network error" + Error, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Sendmessage.this, Message.class);
                finish();
                startActivity(i);

            } else {

                Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Sendmessage.this, Message.class);
                finish();
                startActivity(i);
            }

        }

    }


}
