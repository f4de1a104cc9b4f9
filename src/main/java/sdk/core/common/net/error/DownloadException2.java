package sdk.core.common.net.error;

/**
 * A failed download from a camera.
 */
public class DownloadException2 extends Exception {

    public DownloadException2(String message) {
        super(message);
    }

    public DownloadException2(Throwable cause) {
        super(cause);
    }
}
