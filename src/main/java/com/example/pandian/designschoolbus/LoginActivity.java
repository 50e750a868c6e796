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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pandian.designschoolbus.util.ServiceHandler;
import com.example.pandian.designschoolbus.util.URLS;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    TextView forgetpassword, loginuser;
    EditText userlogin, userpassword;
    String url = "", Username, Password, Rid, Rid1, session = "", stauts1, urlchange;
    Editable mailid;
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SharedPreferences pref = getSharedPreferences("school1", 0);
        stauts1 = pref.getString("status", null);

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
                Username = userlogin.getText().toString().trim();
                Password = userpassword.getText().toString().trim();
                url = URLS.Baseurl + "parentlogin.php?student_id=" + Uri.encode(Username) + "&password=" + Uri.encode(Password);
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
                                        new LoginOperation1().execute("");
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
    public final boolean isInternetOn() {
        boolean value = false;
        ConnectivityManager connec = null;
        getBaseContext();
        connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
                || connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
                || connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING
                || connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
            value = true;
        } else if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
                || connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
            Toast.makeText(this, "Please Connect Internet ", Toast.LENGTH_LONG).show();
            value = false;
        }
        return value;
    }
    private class LoginOperation1 extends AsyncTask<String, Void, Void> {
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
                Content = Client.execute(httpget, responseHandler);
                JSONObject dataJsonObj = new JSONObject(Content);
                JSONArray array = dataJsonObj.getJSONArray("List");
                JSONObject jsonObject = array.getJSONObject(0);
                status1 = jsonObject.getString("status");
                Rid1 = jsonObject.getString("Response");
            } catch (IOException e) {
                status1 = " " +e;
                e.printStackTrace();
            } catch (JSONException e) {
                status1 = " " +e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {

            Dialog.dismiss();

            if (Error != null) {
                Toast.makeText(getApplicationContext(), "Enter Username And Password", Toast.LENGTH_SHORT).show();

            } else if (status1.equals("1")) {
                Toast.makeText(getApplicationContext(), "Username and Password send your emailid "  , Toast.LENGTH_SHORT).show();
                SharedPreferences pref = getSharedPreferences("school1", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("bid", Rid1);
                editor.putString("fid", String.valueOf(mailid));
                editor.commit();
                Intent i = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(i);
            } else {
                Toast.makeText(getApplicationContext(), "Check your EmailID", Toast.LENGTH_SHORT).show();
            }

        }

    }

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
                response = sh.makeServiceCall(url, 2);
                JSONObject dataJsonObj = new JSONObject(response);
                JSONArray array = dataJsonObj.getJSONArray("List");
                JSONObject jsonObject = array.getJSONObject(0);
                status = jsonObject.optString("status");
                Rid = jsonObject.optString("Bus Attendent ID");


            } catch (JSONException e) {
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
                SharedPreferences pref = getSharedPreferences("school1", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("bid", Rid);
                editor.putString("fid", Username);
                editor.putString("pwd", Password);
                editor.putString("status", status);
                editor.putString("MAILID",  String.valueOf(mailid));
                editor.commit();
                Intent i = new Intent(LoginActivity.this, Studentdetails.class);
                startActivity(i);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "check your username and password", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
