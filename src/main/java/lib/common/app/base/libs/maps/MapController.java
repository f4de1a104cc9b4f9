/*
 * Declares the map calls the app makes, whatever SDK draws the map: the host forwards its
 * lifecycle events (resume, pause, save, destroy, low memory) and registers a listener for map
 * load and camera changes, then adds markers and moves the camera.
 */
package lib.common.app.base.libs.maps;

import android.os.Bundle;

import lib.common.app.base.libs.maps.model.MapCameraPosition;
import lib.common.app.base.libs.maps.options.MapMarkerOptions;
import lib.common.app.base.libs.maps.overlay.MapMarker;

/**
 * The app's map interface, independent of the map SDK behind it (see VMapView).
 */
public interface MapController {
    interface MapListener {
        void onMapLoaded();

        void onCameraChange(MapCameraPosition position);
    }

    void setMapListener(MapListener listener);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onLowMemory();

    boolean isMapReady();

    MapMarker addMarker(MapMarkerOptions options);

    void animateCamera(MapCameraPosition position, int durationMs);
}
