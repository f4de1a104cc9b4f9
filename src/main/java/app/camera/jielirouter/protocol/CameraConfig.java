package app.camera.jielirouter.protocol;

/**
 * Live-stream set-up of a JieLi camera (JieliUtils.createCameraConfig).
 */
public class CameraConfig {
    public int camNum;
    public int streamCount;
    public int enabled;
    /** 1 = stream relayed locally (tcp://127.0.0.1:6789), else RTSP from the camera */
    public int streamType;
    /** 0 front camera, else rear */
    public int cameraIndex;
    /** 2 FHD, 1 HD, else SD */
    public int resolution;
    public int result;
    public String deviceId;
    public String productId;
}
