/*
 * Signs a parent in and handles forgotten-password requests, keeping the session in the "school1"
 * preferences. onCreate forwards straight to Studentdetails when a "status" entry exists, which
 * LoginOperation writes on success. The login link reads the trimmed id and password, points the
 * shared url field at parentlogin.php and starts LoginOperation. That task posts them through
 * ServiceHandler and, on status "1", stores the id, a hash of the password and the returned id
 * before opening Studentdetails. The forgot-password link asks for an email in a dialog, puts it
 * in the url query and runs ForgotPasswordOperation as a GET.
 */
package com.example.pandian.designschoolbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.ServiceHandler;
import com.example.pandian.designschoolbus.util.URLS;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    TextView forgetpassword, loginuser;
    EditText userlogin, userpassword;
    /**
     * url is shared by both tasks and read when each one runs; the login click and the forgot
     * dialog each set it just before starting their task.
     */
    String url = "", Username, Password, Rid, Rid1, session = "", stauts1, urlchange;
    /**
     * Email from the forgot-password dialog; null until that dialog is confirmed.
     */
    Editable mailid;
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
        stauts1 = pref.getString("status", null);

        // Any stored status counts as signed in, and finish takes this screen off the back stack.
        if(stauts1!=null){
            Intent i = new Intent(this, Studentdetails.class);
            startActivity(i);
            finish();
        }

        userlogin = (EditText) findViewById(R.id.l_editText2);
        userpassword = (EditText) findViewById(R.id.l_editText3);
        loginuser = (TextView) findViewById(R.id.l_login);
        forgetpassword = (TextView) findViewById(R.id.forgetpassword);
        loginuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a password with leading or trailing spaces is sent
                // without them.
                Username = userlogin.getText().toString().trim();
                Password = userpassword.getText().toString().trim();
                url = URLS.Baseurl + "parentlogin.php";
                isInternetOn();
                new LoginOperation().execute("");
            }
        });
        forgetpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // inflate the forgot-password prompt view
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.activity_forgetpasword, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set the prompt view to the alertdialog builder
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // get user input
                                       mailid = userInput.getText();
                                        Toast.makeText(LoginActivity.this, " Your Mail Id send "+ mailid, Toast.LENGTH_SHORT).show();

                                        url = URLS.Baseurl + "pforgot.php?email=" + Uri.encode(String.valueOf(mailid));
                                        new ForgotPasswordOperation().execute("");
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }
    /** What the session keeps of a password: a SHA-256 of the student id and the password, never the password itself. */
    static String hash(String id, String password) {
        try {
            // Hashes "id:password" as UTF-8 (for example "S1:abc" for id S1) and encodes the
            // 32-byte digest as 44 Base64 characters with no line break.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + ":" + password).getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide SHA-256 and UTF-8, so this line is not expected to
            // run; it turns the checked exceptions into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** The state of a network type; UNKNOWN where the device has no such network, e.g. no mobile radio. */
    private NetworkInfo.State state(ConnectivityManager connec, int type) {
        NetworkInfo info = connec.getNetworkInfo(type);
        return info == null ? NetworkInfo.State.UNKNOWN : info.getState();
    }

    /**
     * Returns true when mobile or Wi-Fi is connected or connecting. A toast is shown only if one
     * of them reports DISCONNECTED, so with both UNKNOWN the result is false and nothing is shown;
     * for example, Wi-Fi CONNECTED with mobile UNKNOWN gives true.
     */
    public final boolean isInternetOn() {
        boolean value = false;
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (state(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
                || state(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
                || state(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
                || state(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
            value = true;
        } else if (state(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
                || state(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
            Toast.makeText(this, "Please Connect Internet ", Toast.LENGTH_LONG).show();
            value = false;
        }
        return value;
    }
    /**
     * Asks the backend about the entered email and reads back a status and a Response value.
     */
    private class ForgotPasswordOperation extends AsyncTask<String, Void, Void> {
        private String Content;
        private String Error = null;
        String status1;
        String Name;

        private ProgressDialog Dialog = new ProgressDialog(LoginActivity.this);
        String response;
        String ststus;
        String rid;
        ProgressDialog progressDialog;
        HashMap<String, String> hashMap;


        private final HttpClient Client = new DefaultHttpClient();


        protected void onPreExecute() {
            Dialog.setMessage("Downloading source..");
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                HttpGet httpget = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // The email travels in the query string, so no form body is sent.
                Content = Client.execute(httpget, responseHandler);
                JSONObject dataJsonObj = new JSONObject(Content);
                JSONArray array = dataJsonObj.getJSONArray("List");
                JSONObject jsonObject = array.getJSONObject(0);
                status1 = jsonObject.getString("status");
                // Response is kept in the activity field Rid1 and stored under "bid" on success.
                Rid1 = jsonObject.getString("Response");
            } catch (IOException e) {
                status1 = " " +e;
                // Error is set only for an IOException, so a network failure gets the network
                // toast, while an unreadable body falls through to "Check your EmailID".
                Error = status1;
                e.printStackTrace();
            } catch (JSONException e) {
                status1 = " " +e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {

            if (!isDestroyed()) Dialog.dismiss();

            if (Error != null) {
                Toast.makeText(getApplicationContext(), "Network error" + Error, Toast.LENGTH_SHORT).show();

            } else if (status1.equals("1")) {
                Toast.makeText(getApplicationContext(), "Username and Password send your emailid "  , Toast.LENGTH_SHORT).show();
                SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("bid", Rid1);
                editor.putString("fid", String.valueOf(mailid));
                editor.commit();
                // Restarts this same screen; no status is written here, so the new instance shows
                // the login form.
                Intent i = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Check your EmailID", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Posts the id and password and, on success, writes the session; this task shows no progress
     * dialog.
     */
    private class LoginOperation extends AsyncTask<String, Void, Void> {
        private String Content;
        private String Error = null;
        String status;
        String Name;

        String response;
        String ststus;
        String rid;
        ProgressDialog progressDialog;
        HashMap<String, String> hashMap;
        ServiceHandler sh = new ServiceHandler();


        private final HttpClient Client = new DefaultHttpClient();


        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("student_id", Username));
                form.add(new BasicNameValuePair("password", Password));
                // ServiceHandler posts the form; its result may be null.
                response = sh.makeServiceCall(url, ServiceHandler.POST, form);
                // No answer (null) fails as an unreadable one does.
                JSONObject dataJsonObj = new JSONObject(response == null ? "" : response);
                JSONArray array = dataJsonObj.getJSONArray("List");
                JSONObject jsonObject = array.getJSONObject(0);
                // optString yields "" for a missing key, so a body without status ends in the
                // failure toast rather than in an exception.
                status = jsonObject.optString("status");
                // The id under this exact key, spaces included, is saved as "bid".
                Rid = jsonObject.optString("Bus Attendent ID");


            } catch (JSONException e) {
                // The exception text in status starts with a space and so cannot equal "1"; a
                // failed parse therefore ends in the failure toast.
                status = " " +e;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {

            if (Error != null) {
                Toast.makeText(getApplicationContext(), "Enter Username And Password", Toast.LENGTH_SHORT).show();

            } else if (status.equals("1")) {
                Toast.makeText(getApplicationContext(), " Welcome to " + Username, Toast.LENGTH_SHORT).show();
                SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("bid", Rid);
                editor.putString("fid", Username);
                // Only the hash of the password is kept, and ChangePassword compares against it.
                editor.putString("pwd", hash(Username, Password));
                // Storing status is what lets onCreate skip the login form next time.
                editor.putString("status", status);
                editor.putString("MAILID",  String.valueOf(mailid));
                editor.commit();
                Intent i = new Intent(LoginActivity.this, Studentdetails.class);
                startActivity(i);
                // finish keeps Back from returning to the login form.
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "check your username and password", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
