package app.download.error;

/**
 * A failed download. code: 4097 body shorter than announced, 4098 no content length, 4100 stopped.
 */
public class DownloadException extends Exception {
    public int code;

    public DownloadException(Throwable cause) {
        super(cause);
    }

    public DownloadException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public DownloadException(String msg) {
        super(msg);
    }
}
