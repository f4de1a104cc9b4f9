package lib.core.app.modules.camera.overlay.data;

/**
 * Values of one moment (speed, position, ...) handed to an OverlayRenderer.
 */
public interface RealTimeData {
}
