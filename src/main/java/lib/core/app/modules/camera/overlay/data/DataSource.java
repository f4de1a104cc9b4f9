package lib.core.app.modules.camera.overlay.data;

/**
 * Source of the values an OverlayRenderer shows.
 */
public interface DataSource {
}
