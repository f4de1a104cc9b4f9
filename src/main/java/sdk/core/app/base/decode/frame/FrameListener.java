package sdk.core.app.base.decode.frame;

/**
 * Receives each frame FrameGenerator writes: data is the thumbnail file path, vtime its time in ms.
 */
public interface FrameListener {
    void onFrame(String videoPath, int vtime, Object data);
}
