/*
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment). It draws nothing: it keeps the
 * markers it is given and the camera's last target and zoom, where a test can read them.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** No location layer is drawn, so there is nothing to switch on. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** No device location comes here, so the listener is never called. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
