/*
 * Chainable marker settings for MapController.addMarker: icon is a drawable resource id (0 until
 * set), position the marker's coordinate.
 */
package lib.common.app.base.libs.maps.options;

import lib.common.app.base.libs.maps.model.MapLatLng;

public class MapMarkerOptions {
    public int icon;
    public MapLatLng position;

    public MapMarkerOptions setIcon(int drawableRes) {
        this.icon = drawableRes;
        return this;
    }

    public MapMarkerOptions setPosition(MapLatLng position) {
        this.position = position;
        return this;
    }
}
