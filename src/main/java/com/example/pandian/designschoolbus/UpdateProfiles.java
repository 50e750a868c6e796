/*
 * Edits a profile made of two sets of phone numbers and email addresses plus a nanny name, phone
 * and photo, then sends it to the backend. onCreate fills the form from the "school1" preferences
 * and starts LoadImage, which downloads the stored photo address and shows it cut to a circle.
 * Picking a gallery image puts it in bitmap and shows it as picked. The update button copies the
 * form into activity fields, which updateprofile12 (a Volley POST) and UpdateProfileOperation (a
 * ServiceHandler POST followed by a GET that is parsed for a status) both read. Only a status of
 * "1" from that GET moves on to SplashScreen.
 */
package com.example.pandian.designschoolbus;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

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

public class UpdateProfiles extends AppCompatActivity {
    ImageView nanniimage,authorizedimage;
    /**
     * Holds the picture picked in onActivityResult and stays null until a pick succeeds, so
     * getStringImage gets null when nothing was chosen.
     */
    String image;private Bitmap bitmap;
    EditText fphoneno,fanotherno,fmailid,mphoneno,manotherno,mmailid,nanniname,nphonenumber,permantaddress;
    Button nanniimage_upload,updateprofile_btn;
    int x;
    /**
     * status12 is written by UpdateProfileOperation on its worker thread and read in its
     * onPostExecute; the other fields here hold the form values copied in the update click
     * handler.
     */
    String status12,Rid12,fmobile1,fphone,femail,mmobile1,mphone,memail,nanny_name,nanny_mob,address1,student_id1;
    String nphoto,nname,fphno1,fphno2,mphno1,mphno2;
    private static final int PICK_IMAGE_REQUEST = 0;
    String urlss,fmail1,mmail1,nphno1,username;
    String address2,nanny_photo;
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateprofile);
        // Any missing key comes back as null.
        SharedPreferences settings = getSharedPreferences("school1", MODE_PRIVATE);
        fphno1=settings.getString("fphno",null);
        fphno2=settings.getString("fanotherno",null);
        fmail1=settings.getString("fmail",null);
        mphno1=settings.getString("mphno",null);
        mphno2=settings.getString("manotherno",null);
        mmail1=settings.getString("mmail",null);
        nphoto= settings.getString("nphoto",null);
        nname=settings.getString("nname",null);
        nphno1=settings.getString("nphno",null);
        // The "fid" preference becomes the student_id value that both senders post.
        student_id1=settings.getString("fid",null);
        address1=settings.getString("address",null);
        username=settings.getString("fid",null);
        Log.e("nani image", "" + nphoto);
        // The download runs off the main thread, and its onPostExecute cannot run until onCreate
        // returns, so nanniimage is assigned by the time the result is drawn.
        new LoadImage().execute(nphoto);
        fphoneno=(EditText)findViewById(R.id.editTextfphonenumber);
        fanotherno=(EditText)findViewById(R.id.editTextfanotherphonenumber);
        fmailid=(EditText)findViewById(R.id.editTextfmailid);
        mphoneno=(EditText)findViewById(R.id.editTextmphoneno);
        manotherno=(EditText)findViewById(R.id.editTextmanotherphoneno);
        mmailid=(EditText)findViewById(R.id.editTextmmailid);
        nanniimage=(ImageView)findViewById(R.id.imageViewnanni);
        nanniimage_upload=(Button)findViewById(R.id.up_images);
        nanniname=(EditText)findViewById(R.id.editTextnname);
        nphonenumber=(EditText)findViewById(R.id.editTextnphoneno);
        fphoneno.setText(fphno1);
        fanotherno.setText(fphno2);
        fmailid.setText(fmail1);
        mphoneno.setText(mphno1);
        manotherno.setText(mphno2);
        mmailid.setText(mmail1);
        nanniname.setText(nname);
        nphonenumber.setText(nphno1);
        updateprofile_btn=(Button)findViewById(R.id.updatedetails);
        updateprofile_btn.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                                 public void onClick(View v) {
                                                     // These values are copied into fields before either
                                                     // sender starts, and those senders read the fields
                                                     // rather than the views.
                                                     fmobile1=fphoneno.getText().toString();
                                                     fphone=fanotherno.getText().toString();
                                                     femail=fmailid.getText().toString();
                                                     mmobile1=mphoneno.getText().toString();
                                                     mphone=manotherno.getText().toString();
                                                     memail=mmailid.getText().toString();
                                                     nanny_name=nanniname.getText().toString();
                                                     nanny_mob=nphonenumber.getText().toString();
                                                         // urlss and image must be set before updateprofile12
                                                         // and UpdateProfileOperation, since both read them.
                                                         urlss = URLS.Baseurl+"updateprofile.php";
                                                         image = getStringImage(bitmap);
                                                         updateprofile12();

                                                     // execute runs onPreExecute right away on this
                                                     // thread, so the name/value list is built from the
                                                     // values copied above before the background post
                                                     // starts.
                                                     new UpdateProfileOperation().execute("");
                                                 }
                                             });

        nanniimage_upload.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     Intent in=new Intent();
                                                     in.setType("image/*");
                                                     in.setAction(Intent.ACTION_GET_CONTENT);
                                                     startActivityForResult(Intent.createChooser(in,"Select Picture"),PICK_IMAGE_REQUEST);
                                                 }
                                             });
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled picker gives a result code other than RESULT_OK or no data URI, and in
            // either case bitmap keeps its earlier value.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri filePath = data.getData();
                try {
                    // If decoding throws IOException, the assignment never happens, so both bitmap
                    // and the view keep their previous picture.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    nanniimage.setImageBitmap(bitmap);

                    Log.e("hello",""+nanniimage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Compresses the picture to JPEG at quality 100 and Base64-encodes the bytes. With
         * Base64.DEFAULT, the output contains line breaks.
         */
        public String getStringImage(Bitmap bmp){
            // No picture picked: "" (the backend keeps the photo it has).
            if (bmp == null) {
                return "";
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }

        /**
         * Shows a progress dialog and posts the form as name/value pairs through ServiceHandler.
         * It then fetches urlss with a plain GET and takes status12 from that GET's JSON body.
         * onPostExecute uses that status to choose between leaving the screen and showing a toast.
         */
        private class UpdateProfileOperation extends AsyncTask<String, Void, Void> {
            private String Content;
            private String Error = null;
            private ProgressDialog Dialog = new ProgressDialog(UpdateProfiles.this);
            ServiceHandler sh = new ServiceHandler();
            String response;
            /**
             * This client only serves the status GET; the form post goes through sh.
             */
            private final HttpClient Client = new DefaultHttpClient();
            List <NameValuePair> list = new ArrayList<NameValuePair>();
            HashMap<String, String> hashMap;
            String status, ststus;
            String rid,Name;

            protected void onPreExecute() {
                Dialog.setMessage("Downloading source..");
                Dialog.show();
                // The image field is the picture encoded by the click that started this task.
                list.add(new BasicNameValuePair("student_id", student_id1));
                list.add(new BasicNameValuePair("fmobile1", fmobile1));
                list.add(new BasicNameValuePair("fphone",fphone));
                list.add(new BasicNameValuePair("mmobile1", mmobile1));
                list.add(new BasicNameValuePair("mphone",mphone));
                list.add(new BasicNameValuePair("femail", femail));
                list.add(new BasicNameValuePair("memail",memail));
                list.add(new BasicNameValuePair("nanny_name", nanny_name));
                list.add(new BasicNameValuePair("nanny_mob",nanny_mob));
                list.add(new BasicNameValuePair("image",image));
            }

            protected Void doInBackground(String... urls) {
                try {
                    // Sends the pairs built in onPreExecute as a POST. The reply is kept in
                    // response, and status12 comes from the GET below.
                    response = sh.makeServiceCall(urlss, ServiceHandler.POST, list);

                    // The GET carries no parameters and asks for the same address again. Its body
                    // is expected to look like {"List":[{"status":"1","Response":"..."}]}, which
                    // sets status12 to "1".
                    HttpGet httpget = new HttpGet(urlss);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    Content = Client.execute(httpget, responseHandler);
                    JSONObject jsonRootObject = new JSONObject(Content);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("List");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    status12 = jsonObject.getString("status");
                    Rid12 = jsonObject.getString("Response");

                } catch (IOException e) {
                    // Any IOException from either request becomes status12 " " plus the exception
                    // text. That is never "1", so onPostExecute shows the failure toast.
                    status12 = " " + e;

                    e.printStackTrace();
                } catch (JSONException e) {
                    // A JSON error leaves status12 with whatever value it held before this run.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {

                // The check keeps the dialog from being dismissed after the activity's window has
                // gone, as happens when the screen is closed during the upload.
                if (!isDestroyed()) Dialog.dismiss();
                // Only a confirmed update leaves this screen for SplashScreen.
                if (!"1".equals(status12)) {
                    Toast.makeText(getApplicationContext(), "Profile not updated", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getApplicationContext(), SplashScreen.class));
                finish();

            }

        }

        /**
         * Downloads the photo whose address is stored under "nphoto" and shows it cut to a circle
         * in nanniimage. Any failure is caught and gives a null bitmap, and a null address makes
         * the URL constructor throw, so a null result leaves the view as it was.
         */
        private class LoadImage extends AsyncTask<String, String, Bitmap> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Bitmap doInBackground(String... args) {
                Bitmap bitmap = null;
                try {
                    // URL.getContent returns the connection's content object, and for an http
                    // address that object is cast to an InputStream for decoding.
                    bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
            @Override
            protected void onPostExecute(Bitmap image) {

                // Everything in this try is skipped when the view's current drawable is not a
                // BitmapDrawable, because the cast throws and the catch only logs it.
                if (image != null) {
                    try
                    {

                        ((BitmapDrawable)nanniimage.getDrawable()).getBitmap().recycle();
                        // Any source size is stretched to this square, so a 400×300 photo fills
                        // all 1000×1000 pixels without keeping its aspect ratio.
                        int targetWidth = 1000;
                        int targetHeight = 1000;
                        // Create an empty bitmap to draw the circular image into.
                        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                        BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        // Create a paint instance with the image mapped to it.
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setShader(shader);
                        Canvas targetCanvas = new Canvas(targetBitmap);
                        Path p = new Path();
                        // The centre is (999/2, 999/2) = (499.5, 499.5), and the radius is
                        // min(1000, 1000/2) = 500, so the circle touches all four edges of the
                        // square.
                        p.addCircle((targetWidth - 1.0f) / 2, (targetHeight - 1.0f) / 2,
                                (float) Math.min(targetWidth, (targetHeight / 2)),
                                Path.Direction.CCW);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        paint.setStyle(Paint.Style.STROKE);
                        // Clip to the circle, then scale the image into the target bitmap.
                        targetCanvas.clipPath(p);
                        targetCanvas.drawBitmap(image,
                                new Rect(0, 0, image.getWidth(), image.getHeight()),
                                new Rect(0, 0, targetWidth, targetHeight), null);
                        // Only the circular copy is shown; the bitmap field used for upload is not
                        // changed by this task.
                        nanniimage.setImageBitmap(targetBitmap);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }

        /**
         * Posts the same fields as a Volley form request. It shows a progress dialog that cannot
         * be cancelled and that both listeners dismiss. The reply body is not read, so this
         * request has no effect on whether the screen moves on.
         */
        private void updateprofile12() {

            final ProgressDialog loading = ProgressDialog.show(this, "Uploading...", "Please wait...", false, false);
            // urlss must already be set when this runs, because the request captures it here.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlss,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Success and error both only close the dialog; neither changes
                            // status12.
                            if (!isDestroyed()) loading.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            //Dismissing the progress dialog
                            if (!isDestroyed()) loading.dismiss();
                        }
                    })

            {
                // Volley calls getParams on its own worker thread when the request is sent, after
                // updateprofile12 has returned. Hashtable throws NullPointerException on a null
                // value, so every value put here must be non-null. EditText strings and the
                // encoded picture are never null, but student_id1 can be.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //Converting Bitmap to String
                    image = getStringImage(bitmap);
                    //Creating parameters
                    Map<String, String> params = new Hashtable<String, String>();

                    //Adding parameters
                    params.put("student_id", student_id1);
                    // These fields are read when Volley builds the request body, so they hold the
                    // values from the most recent update click at send time.
                    params.put("fmobile1", fmobile1);
                    params.put("fphone", fphone);
                    params.put("mmobile1", mmobile1);
                    params.put("mphone", mphone);
                    params.put("femail", femail);
                    params.put("memail", memail);
                    params.put("nanny_name", nanny_name);
                    params.put("nanny_mob", nanny_mob);
                    params.put("image", image);
                    //returning parameters 
                    return params;

                }
            };

            //Creating a Request Queue
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            //Adding request to the queue
            requestQueue.add(stringRequest);
        }}
