/*
 * Holds a map camera's zoom and target (null until set); create() and both setters return the same
 * object, so calls chain.
 */
package lib.common.app.base.libs.maps.model;

public class MapCameraPosition {
    public float zoom;
    public MapLatLng target;

    public static MapCameraPosition create() {
        return new MapCameraPosition();
    }

    public MapCameraPosition setZoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public MapCameraPosition setTarget(MapLatLng target) {
        this.target = target;
        return this;
    }
}
