package app.download.http;

import app.common.util.IoUtils;
import app.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * Reads a part of a file on the camera's HTTP server.
 */
public class HttpRequestTool {

    public static final String TAG = "HttpRequestTool";

    /**
     * length bytes from offset of url, asked for with a Range header when useRange is set (a server
     * that ignores it is read from the start and skipped to offset). Fewer bytes when the file ends
     * first; null when the request fails.
     */
    public byte[] readBytes(String url, boolean useRange, int offset, int length) {
        HttpDownloader http = new HttpDownloader();
        HttpTask task = null;
        InputStream in = null;
        try {
            task = http.openTask(url);
            if (useRange) {
                task.connection.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + length - 1));
            }
            in = task.connection.getInputStream();
            if (task.connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                long skipped = 0;
                while (skipped < offset) {
                    long n = in.skip(offset - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
            }
            byte[] buf = new byte[length];
            int read = 0;
            int n;
            while (read < length && (n = in.read(buf, read, length - read)) != -1) {
                read += n;
            }
            return read == length ? buf : Arrays.copyOf(buf, read);
        } catch (IOException e) {
            Logger.warn(TAG, "read failed: " + url + " " + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            http.release(task);
        }
    }
}
