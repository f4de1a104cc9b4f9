package lib.common.app.base.libs.maps.overlay;

import lib.common.app.base.libs.maps.model.MapLatLng;

/**
 * A marker placed on the map by MapController.addMarker.
 */
public interface MapMarker {
    void setPosition(MapLatLng position);
}
