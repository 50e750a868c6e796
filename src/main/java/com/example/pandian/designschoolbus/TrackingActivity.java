/*
 * Shows the school bus for the stored student on a map and refreshes it every second. onCreate
 * reads "fid" and starts a `Timer`. Each tick posts a new `LongOperation` to the main thread,
 * which GETs `viewbalocation.php`. A successful reply goes to `showBusLocation`, which keeps the
 * last coordinates in the "List" array, redraws a single bus marker and centers the camera on it
 * at zoom 18. The timer is cancelled in onDestroy. The navigation handlers and logout behave like
 * those on the student details screen.
 */
package com.example.pandian.designschoolbus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.example.pandian.designschoolbus.util.URLS;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingActivity extends FragmentActivity implements
        OnMapReadyCallback {

    /**
     * Last parsed bus position. It starts at 0,0 and is kept between refreshes.
     */
    double lat,lon;
    String Fid = "";
    String bid = "";
    /**
     * Set both by the synchronous `getMap` call and by `onMapReady`, whichever happens first.
     */
    private GoogleMap mMap;
    /** Refreshes the bus location until this screen is destroyed. */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        SharedPreferences settings = getSharedPreferences("school1",MODE_PRIVATE);
        Fid = settings.getString("fid", null);
        bid = settings.getString("bid", null);

        // `getMap` can return null before the map is ready. In that case no setup happens here and
        // `onMapReady` supplies the map later.
        setUpMapIfNeed();

        // The first tick has no delay, so together with the `execute` below two fetches start
        // right away.
        setRepeatingAsyncTask();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        new LongOperation().execute("");
    }

    private void setRepeatingAsyncTask() {

        // Created on the main thread, so the Runnables it posts run there. AsyncTask has to be
        // started from that thread.
        final Handler handler = new Handler();
        timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Any exception from starting the task is swallowed, so one failed
                            // tick does not stop later ones.
                            new LongOperation().execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // Fixed delay of 1000 ms. AsyncTask runs `execute` calls one after another by default, so
        // slow replies make fetches queue up.
        timer.schedule(task, 0, 1000);  // refresh the bus location every second

    }

    private void setUpMapIfNeed() {
        if(mMap==null){
            mMap =((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            // The my-location layer is turned on only if either location permission is already
            // granted. Otherwise it is skipped without asking.
            if (mMap != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                mMap.setMyLocationEnabled(true);

                if(mMap!=null){
                    mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {


                        }
                    });
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops all future ticks, so no new fetches are posted after the screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;

        // Clears any marker that was drawn before the map became ready.
        mMap.clear();
    }

    /**
     * Expects an object with a "List" array of elements holding "Latitude" and "Longitude". Any
     * error is caught and logged, which includes bad JSON, a null string and a null map; the map
     * then stays as it was.
     */
    public void showBusLocation(String json) {
        try {
            JSONObject jso = new JSONObject(json);
            JSONArray jarray = jso.getJSONArray("List");
            // Each element overwrites `lat` and `lon`, so only the last one is drawn. For example,
            // with two entries the marker is placed at the second. An empty array redraws at the
            // previous position, or at 0,0 the first time.
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject o = jarray.getJSONObject(i);
                lat=o.getDouble("Latitude");

                lon=o.getDouble("Longitude");



            }
            // Clearing on every refresh keeps exactly one bus marker on the map.
            mMap.clear();
            LatLng busPosition=new LatLng(lat,lon);
            MarkerOptions m=new MarkerOptions().position(busPosition).title("School Bus");
            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_icon_map));
            // The camera is re-centered on each refresh, so any pan or zoom by the user is undone
            // within about a second.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(busPosition, 18));
            mMap.addMarker(m);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void home(View view) {
        Intent i = new Intent(this, StudentContectDetails.class);
        finish();
        startActivity(i);
    }

    public void logout(View view) {
        new cleargcm().execute();
    }

    public void mapview(View view) {
        // Replaces this screen with a new instance. The old instance's timer is cancelled in its
        // `onDestroy`, and the new one starts its own.
        Intent i = new Intent(this, TrackingActivity.class);
        finish();
        startActivity(i);
    }

    /**
     * Unlike the other handlers, this one does not call `finish`, so pressing back returns to the
     * map.
     */
    public void changepassword(View view) {
        Intent i = new Intent(this, Settings.class);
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
     * Same logout flow as on the student details screen: clear the server push id, wipe "school1",
     * then open `LoginActivity`.
     */
    private class cleargcm extends AsyncTask<String, Void, Void> {
        String Name, status, ststus, rid, response,fromid;
        HashMap<String, String> hashMap;
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        ProgressDialog progressDialog;

        private ProgressDialog Dialog = new ProgressDialog(TrackingActivity.this.getApplicationContext());

        protected void onPreExecute() {
            SharedPreferences preferences=getSharedPreferences("school1",MODE_PRIVATE);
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
                // The reply is only logged. Logout goes ahead even if this request fails.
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
            // Removes every "school1" key, so the session has to be rebuilt at the next login.
            editor.clear();
            editor.commit();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            finish();
            startActivity(i);

        }
    }
    /**
     * One bus-location fetch for `Fid`. A new instance is created for each timer tick, because an
     * AsyncTask can run only once.
     */
    class LongOperation extends AsyncTask<String,Void, Void> {

        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;

        String Name, ststus;
        ProgressDialog progressDialog;
        HashMap<String, String> hashMap;
        String response;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... urls) {

            try {
                // A null `Fid` puts the text "null" into the query.
                HttpGet httpget = new HttpGet(URLS.Baseurl+"viewbalocation.php?student_id=" + Fid);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpget, responseHandler);

            } catch (ClientProtocolException e) {
                Error = e.getMessage();
                // After `cancel`, AsyncTask calls `onCancelled` instead of `onPostExecute`, so a
                // failed fetch leaves the map as it was.
                cancel(true);
            } catch (IOException e) {
                Error = e.getMessage();
                cancel(true);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {
            // `Content` can be null only if the request threw, and in that case this method is
            // skipped.
            if (Error == null) {
                showBusLocation(Content);
            }

        }

    }
}
