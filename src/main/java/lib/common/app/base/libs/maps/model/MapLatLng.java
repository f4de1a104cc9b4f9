/*
 * Immutable coordinate pair; toString joins the two values with a comma, e.g. (22.5, 114.1) gives
 * "22.5,114.1".
 */
package lib.common.app.base.libs.maps.model;

public class MapLatLng {
    public final double latitude;
    public final double longitude;

    public MapLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
