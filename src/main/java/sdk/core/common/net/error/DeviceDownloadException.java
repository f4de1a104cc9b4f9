package sdk.core.common.net.error;

/**
 * A failed download from a camera.
 */
public class DeviceDownloadException extends Exception {

    public DeviceDownloadException(String message) {
        super(message);
    }

    public DeviceDownloadException(Throwable cause) {
        super(cause);
    }
}
