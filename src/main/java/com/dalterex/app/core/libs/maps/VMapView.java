/*
 * Builds a map on demand inside a frame layout. The first getMap call adds a full-size MapView
 * child and wraps it in a GoogleMapController, which later calls return. The controller forwards
 * lifecycle calls, the ready check, markers and camera moves to that view, and turns the view's
 * callback into the MapController listener.
 */
package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.dalterex.app.core.libs.maps.modle.MapType;
import com.google.android.gms.maps.MapView;

import lib.common.app.base.libs.maps.MapController;
import lib.common.app.base.libs.maps.model.MapCameraPosition;
import lib.common.app.base.libs.maps.model.MapLatLng;
import lib.common.app.base.libs.maps.options.MapMarkerOptions;
import lib.common.app.base.libs.maps.overlay.MapMarker;

/**
 * Map view of the layouts; getMap puts the map SDK's view inside it and returns the controller.
 */
public class VMapView extends FrameLayout {
    /**
     * Null until the first getMap call.
     */
    private MapController controller;

    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getMap(MapType type) {
        // The view is created and added only once; later calls return the same controller and
        // view.
        if (controller == null) {
            MapView mapView = new MapView(getContext());
            addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller = new GoogleMapController(mapView);
        }
        return controller;
    }

    static class GoogleMapController implements MapController {
        final MapView mapView;

        GoogleMapController(MapView mapView) {
            this.mapView = mapView;
        }

        @Override
        public void setMapListener(MapListener listener) {
            // A null listener clears the callback; otherwise each view event is passed on.
            mapView.setCallback(listener == null ? null : new MapView.Callback() {
                @Override
                public void onMapLoaded() {
                    listener.onMapLoaded();
                }

                @Override
                public void onCameraChange(double lat, double lng, float zoom) {
                    // Wraps the raw latitude, longitude and zoom into a MapCameraPosition before
                    // handing it on.
                    listener.onCameraChange(MapCameraPosition.create().setZoom(zoom).setTarget(new MapLatLng(lat, lng)));
                }
            });
        }

        @Override
        public void onResume() {
            // Lifecycle calls go straight to the view, so the host passes its own lifecycle events
            // in through these methods.
            mapView.onResume();
        }

        @Override
        public void onPause() {
            mapView.onPause();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            mapView.onSaveInstanceState(outState);
        }

        @Override
        public void onDestroy() {
            mapView.onDestroy();
        }

        @Override
        public void onLowMemory() {
            mapView.onLowMemory();
        }

        @Override
        public boolean isMapReady() {
            return mapView.isLoaded();
        }

        @Override
        public MapMarker addMarker(MapMarkerOptions options) {
            // An icon of 0 means no resource, so null is passed as the drawable.
            final int id = mapView.addMarker(options.position.latitude, options.position.longitude,
                    options.icon == 0 ? null : ContextCompat.getDrawable(mapView.getContext(), options.icon));
            // The returned marker is a lambda that holds the view's marker id; setting its
            // position moves that marker.
            return position -> mapView.setMarkerPosition(id, position.latitude, position.longitude);
        }

        @Override
        public void animateCamera(MapCameraPosition position, int durationMs) {
            mapView.moveCamera(position.target.latitude, position.target.longitude, position.zoom);
        }
    }
}
