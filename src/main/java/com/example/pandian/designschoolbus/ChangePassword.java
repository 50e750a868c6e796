/*
 * Changes the signed-in parent's password and then ends the session. onCreate reads the session
 * from the "school1" preferences, among them the student id stored under "fid" and the password
 * hash under "pwd". The button first checks the typed current password against that hash, then
 * requires a non-empty new password typed the same way twice. Only then does it build the request
 * into the urls and form fields and start ChangePasswordOperation. The task posts the form to
 * resetpassword.php and reads the status. On "1" it clears every preference and returns to
 * LoginActivity, so the user must sign in again with the new password.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    String username, password, address, fphno, fmail, mphno, mmail, nphno, curpass, newpass, urls;
    EditText currentpwd, changepassword, conformpassword, permantaddress, nphonenumber, fphoneno, fmailid, mphoneno, mmailid;
    Button updateprofile, checkok;
    List<NameValuePair> form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
        fphno = pref.getString("fphno", null);
        fmail = pref.getString("fmail", null);

        mphno = pref.getString("mphno", null);
        mmail = pref.getString("mmail", null);
        nphno = pref.getString("nphno", null);
        address = pref.getString("address", null);
        username = pref.getString("fid", null);
        // This holds not the password itself but the hash that LoginActivity stored at sign-in.
        password = pref.getString("pwd", null);


        currentpwd = (EditText) findViewById(R.id.currentpassword);
        changepassword = (EditText) findViewById(R.id.changepwd);
        conformpassword = (EditText) findViewById(R.id.conformpwd);
        checkok = (Button) findViewById(R.id.changepassword);
        checkok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String crntpwd = currentpwd.getText().toString();
                String chgpwd = changepassword.getText().toString();
                String cnfpwd = conformpassword.getText().toString();
                // The typed password is hashed the same way as at sign-in, so the two hashes match
                // only when it is the current password; for example, hash("S1", typed) is compared
                // with the stored value.
                if (!password.equals(LoginActivity.hash(username, crntpwd))) {
                    Toast.makeText(ChangePassword.this, "Enter Your Current Password", Toast.LENGTH_SHORT).show();
                } else if (!(chgpwd.equals("")) && !(cnfpwd.equals(""))) {
                    if (!chgpwd.equals(cnfpwd)) {
                        Toast.makeText(ChangePassword.this, "Password does not match", Toast.LENGTH_SHORT).show();
                    } else {
                      urls = URLS.Baseurl + "resetpassword.php";
                      // The task reads urls and form from the activity, so both are filled before
                      // execute.
                      form = new ArrayList<NameValuePair>();
                      form.add(new BasicNameValuePair("student_id", username));
                      // The new password is sent along with the current one as typed.
                      form.add(new BasicNameValuePair("new_password", chgpwd));
                      form.add(new BasicNameValuePair("password", crntpwd));
                        new ChangePasswordOperation().execute("");
                        // The inputs can be cleared now, because the form already holds copies of
                        // the values.
                        currentpwd.setText("");
                        changepassword.setText("");
                        conformpassword.setText("");
                    }
                } else {
                    Toast.makeText(ChangePassword.this, "Field is Vaccent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class ChangePasswordOperation extends AsyncTask<String, Void, Void> {
        private String Content;
        private String Error = null;
        String status;
        String Name;

        private ProgressDialog Dialog = new ProgressDialog(ChangePassword.this);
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
                HttpPost httppost = new HttpPost(urls);
                // The form goes out URL-encoded as UTF-8.
                httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as text and throws an IOException subclass
                // for an HTTP status of 300 or higher, which lands in the catch below.
                Content = Client.execute(httppost, responseHandler);
                status = new JSONObject(Content).getJSONArray("List").getJSONObject(0).getString("status");
            } catch (IOException e) {
                // Putting the exception text in status keeps it from equalling "1", so
                // onPostExecute treats this as a failed change.
                status = " " +e;
                e.printStackTrace();
            } catch (JSONException e) {
                status = " " +e;
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {

            if (!isDestroyed()) Dialog.dismiss();
            // Only a change that the backend confirms ends the session.
            if (!"1".equals(status)) {
                Toast.makeText(ChangePassword.this, "Password not changed", Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // clear wipes the whole session, "status" included, so the new LoginActivity shows its
            // form instead of forwarding on.
            editor.clear();
            editor.commit();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            finish();
            startActivity(i);

        }

    }

}
