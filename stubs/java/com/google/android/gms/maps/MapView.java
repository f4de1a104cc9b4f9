// Stand-in for the map SDK's view (no tiles, no key, no network): it keeps a camera (target and
// zoom), draws marker icons at their web-Mercator place relative to the camera target, and says
// it has loaded once it is laid out.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Maps SDK, whose MapView is a FrameLayout that hands out a GoogleMap through
 * getMapAsync for camera and marker work, this stub is a plain View that keeps the camera and
 * markers itself and draws only the marker icons.
 */
public class MapView extends View {
    public interface Callback {
        void onMapLoaded();

        void onCameraChange(double lat, double lng, float zoom);
    }

    private static class Marker {
        double lat, lng;
        Drawable icon;
    }

    private final List<Marker> markers = new ArrayList<>();
    private Callback callback;
    private boolean loaded;
    private boolean resumed;
    private double targetLat, targetLng;
    private float zoom = 2f;

    public MapView(Context context) {
        super(context);
    }

    /**
     * The SDK reports loading through GoogleMap's OnMapLoadedCallback once tiles render; here it
     * fires once, on the next UI pass after onResume, unless paused meanwhile.
     */
    public void onResume() {
        resumed = true;
        post(() -> {
            if (!loaded && resumed) {
                loaded = true;
                if (callback != null) callback.onMapLoaded();
            }
        });
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle out) {
        out.putDouble("map_lat", targetLat);
        out.putDouble("map_lng", targetLng);
        out.putFloat("map_zoom", zoom);
    }

    public void onDestroy() {
        markers.clear();
        callback = null;
    }

    public void onLowMemory() {
        invalidate();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void moveCamera(double lat, double lng, float zoom) {
        targetLat = lat;
        targetLng = lng;
        this.zoom = zoom;
        invalidate();
        if (callback != null) callback.onCameraChange(lat, lng, zoom);
    }

    public int addMarker(double lat, double lng, Drawable icon) {
        Marker m = new Marker();
        m.lat = lat;
        m.lng = lng;
        m.icon = icon;
        markers.add(m);
        invalidate();
        return markers.size() - 1;
    }

    public void setMarkerPosition(int id, double lat, double lng) {
        markers.get(id).lat = lat;
        markers.get(id).lng = lng;
        invalidate();
    }

    private static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double scale = 256 * Math.pow(2, zoom);
        for (Marker m : markers) {
            if (m.icon == null) continue;
            int x = (int) (getWidth() / 2 + (mercX(m.lng) - mercX(targetLng)) * scale);
            int y = (int) (getHeight() / 2 + (mercY(m.lat) - mercY(targetLat)) * scale);
            int w = m.icon.getIntrinsicWidth() / 2, h = m.icon.getIntrinsicHeight();
            m.icon.setBounds(x - w, y - h, x + w, y);
            m.icon.draw(canvas);
        }
    }
}
