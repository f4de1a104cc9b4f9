package lib.cam.net;

/**
 * Network constants of the camera link.
 */
public class NetConst {
    /** HTTP port of the camera's web server (same as AbsDeviceRouter.getHttpPort). */
    public static int HTTP_PORT = 80;
}
