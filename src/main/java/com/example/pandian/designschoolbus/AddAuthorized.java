/*
 * Registers an authorized person for the signed-in student: a name, relationship and phone number
 * typed by the parent, plus an optional gallery photo, are posted as a form to the addauth.php
 * endpoint. onCreate takes the student id from the "school1" preferences and wires two buttons.
 * The submit button copies the three texts into String fields and starts AddAuthorizedOperation.
 * The upload button opens an image chooser, and onActivityResult decodes the chosen image into the
 * bitmap field. The task builds its form from those shared fields in onPreExecute, posts it off
 * the UI thread through ServiceHandler, and on a status of "1" opens SplashScreen and closes this
 * screen.
 */
package com.example.pandian.designschoolbus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.pandian.designschoolbus.util.ServiceHandler;
import com.example.pandian.designschoolbus.util.URLS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAuthorized extends AppCompatActivity {


    EditText personName,relationship,phoneNo;
    Button Update,Upload;
    ImageView image;
    /**
     * Values copied out of the form on submit; AddAuthorizedOperation reads them when it builds
     * its request, so they must be set before the task starts.
     */
    String personName1,relationship1,phoneNo1,encodedImage,Url,student_id1,fid;
    /**
     * Last photo decoded from the chooser; it stays null until one is picked, and a later pick
     * replaces it.
     */
    private Bitmap bitmap;
    /**
     * Request code that ties the chooser result back to the check in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 0;
    private static final int FILECHOOSER_RESULTCODE = 2888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addauthorized);
        SharedPreferences pref = getSharedPreferences("school1", MODE_PRIVATE);
        // The student id that LoginActivity writes under "fid" at sign-in; null if nothing has
        // been stored.
        student_id1 = pref.getString("fid", null);
        personName = (EditText) findViewById(R.id.Name_R);
        relationship = (EditText) findViewById(R.id.relationship_R);
        phoneNo = (EditText) findViewById(R.id.phoneNo_R);
        image=(ImageView) findViewById(R.id.relation_image);
        Upload=(Button)findViewById(R.id.Upload_R);
        Update=(Button) findViewById(R.id.Submit_R);

        Url=URLS.Baseurl+"addauth.php";

        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personName1 = personName.getText().toString();
                relationship1= relationship.getText().toString();
                phoneNo1 = phoneNo.getText().toString();

              // All three text fields are required; the photo is optional.
              if(!personName1.isEmpty() && !relationship1.isEmpty() && !phoneNo1.isEmpty())
                {
                    new AddAuthorizedOperation().execute();
                      // Clearing the inputs right away does no harm: the values already sit in the
                      // String fields, and execute has already run onPreExecute on this thread, so
                      // the form is built.
                      personName.setText("");
                      relationship.setText("");
                      phoneNo.setText("");
                }
                else {
                    Toast.makeText(getApplicationContext(),
                            "Fill all field", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Any image type may be chosen; the picked Uri comes back to onActivityResult
                // under PICK_IMAGE_REQUEST.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });

    }
    /** The picked picture as base64 text; "" (no photo) when none was picked. */
    public String getStringImage(Bitmap bmp) {
        if (bmp == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at full JPEG quality and then encodes with Base64.DEFAULT, which breaks the
        // text into lines; the result is also kept in encodedImage.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this chooser that carries a Uri is used; a cancelled pick
        // keeps any earlier photo.
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Uri filePath = data.getData();
            try {
                // If decoding throws, the assignment does not happen and the earlier bitmap, or
                // null, stays in place.
                bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                image.setImageBitmap(bitmap);
                Log.e("hello", ""+image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one add request: the form is built on the UI thread, posted in the background, and its
     * status is acted on afterwards. An AsyncTask runs only once, so list never carries a second
     * set of values.
     */
    private class AddAuthorizedOperation extends AsyncTask<String, Void, Void> {
        private String Content;
        private String Error = null;
        String status;
        String Name;

        private ProgressDialog Dialog = new ProgressDialog(AddAuthorized.this);
        String response;
        String ststus;
        String rid;
        ProgressDialog progressDialog;
        HashMap<String, String> hashMap;
        ServiceHandler sh = new ServiceHandler();
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        private final HttpClient Client = new DefaultHttpClient();


        protected void onPreExecute() {
            Dialog.setMessage("Downloading source..");
            Dialog.show();
            // The photo is encoded here, before the background step, so the form holds an empty
            // image field when none was picked.
            String image = getStringImage(bitmap);
            list.add(new BasicNameValuePair( "student_id",student_id1));
            list.add(new BasicNameValuePair("authname", personName1));
            list.add(new BasicNameValuePair("relation", relationship1));
            list.add(new BasicNameValuePair("authmobile", phoneNo1));
            list.add(new BasicNameValuePair("image", image));
        }

        @Override
        protected Void doInBackground(String... params) {

            response = sh.makeServiceCall(Url, ServiceHandler.POST, list);
            try {
                // Expects a body like {"List":[{"status":"1"}]}; a null response is parsed as "",
                // which throws, so status stays null.
                status = new JSONObject(response == null ? "" : response).getJSONArray("List").getJSONObject(0).getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            // The dialog is dismissed only while the activity is still alive.
            if (!isDestroyed()) Dialog.dismiss();
            // Any status other than "1", including null from a failed parse, counts as failure and
            // keeps the user on this screen.
            if (!"1".equals(status)) {
                Toast.makeText(getApplicationContext(), "Authorized person not added", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
            startActivity(intent);
            // finish removes this screen so that Back from SplashScreen does not return to the
            // form.
            finish();

        }

    }
    private void updateprofile12() {
        final ProgressDialog loading = ProgressDialog.show(this,"Uploading...", "Please wait...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        //Disimissing the progress dialog
                        if (!isDestroyed()) loading.dismiss();
                       Intent i=new Intent(AddAuthorized.this,StudentContectDetails.class);
                        startActivity(i);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //Dismissing the progress dialog
                        if (!isDestroyed()) loading.dismiss();

                        //Showing toast
                        Toast.makeText(AddAuthorized.this, " Network Error ", Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String image = getStringImage(bitmap);

                //Creating parameters
                Map<String,String> params = new Hashtable<String, String>();

                //Adding parameters

                params.put("student_id",student_id1);
                params.put("authname",personName1);
                params.put("relation",relationship1);
                params.put("authmobile",phoneNo1);
                params.put("image",image);

                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

}
