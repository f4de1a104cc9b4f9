package e.o.c.b.httpserver;

import app.core.util.Logger;
import app.download.http.HttpDownloader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads one URL into a cache file on its own thread, so that LocalHttpServer can serve the
 * part already written while the rest is still coming in.
 */
public class FileLoader implements Runnable {
    private static final String TAG = "FileLoader";
    /** Bytes that must be cached before the callback reports the file as playable. */
    private static final int READY_SIZE = 256 * 1024;

    public final String url;
    public final String cacheFilePath;
    /** Response head handed to the clients: status line first, one header per line. */
    public final StringBuilder headers = new StringBuilder();

    private final LocalHttpServer.StartCallback callback;
    private LocalHttpServer.Listener listener;
    private volatile long length = -1;
    private volatile long loaded = 0;
    private volatile boolean paused;
    private volatile boolean released;
    private volatile boolean finished;
    private boolean readyReported;

    private FileLoader(String url, String cacheFilePath, LocalHttpServer.StartCallback cb) {
        this.url = url;
        this.cacheFilePath = cacheFilePath;
        this.callback = cb;
    }

    public static FileLoader create(String url, String cacheFilePath, LocalHttpServer.StartCallback cb) {
        FileLoader loader = new FileLoader(url, cacheFilePath, cb);
        new Thread(loader, "thread-file-loader").start();
        return loader;
    }

    public void setListener(LocalHttpServer.Listener l) {
        listener = l;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Stops the download. A cache file that is not complete is deleted, unless the caller
     * asked to keep a stopped download whose server supports ranges (it can be resumed).
     */
    public void release(boolean stopRequested, long cacheLength, boolean rangeSupport) {
        released = true;
        boolean complete = finished && (cacheLength < 0 || loaded == cacheLength);
        Logger.i(TAG, "release, loaded " + loaded + "/" + length + ", complete:" + complete);
        if (!complete && !(stopRequested && rangeSupport)) {
            new File(cacheFilePath).delete();
        }
    }

    /** Total length of the file, or -1 until the server has answered. */
    public long getLength() {
        return length;
    }

    /**
     * True when the bytes from rangeStart + bytesWritten on are cached (chunkLen of them, or up
     * to the end of the file), or when the download has ended.
     */
    public boolean isDataReady(long rangeStart, long bytesWritten, int chunkLen) {
        long need = Math.min(rangeStart + bytesWritten + chunkLen, length);
        return finished || released || loaded >= need;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(HttpDownloader.DEFAULT_HTTP_READ_TIMEOUT);
            int code = conn.getResponseCode();
            long total = conn.getContentLengthLong();
            boolean ok = code == HttpURLConnection.HTTP_OK && total > 0;
            headers.append("HTTP/1.1 200 OK\n");
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                String name = e.getKey();
                if (name == null || name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Content-Range")
                        || name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Transfer-Encoding")) {
                    continue;
                }
                headers.append(name).append(": ").append(e.getValue().get(0)).append("\n");
            }
            headers.append("Content-Length: ").append(total).append("\n");
            headers.append("Content-Range: bytes 0-").append(total - 1).append("/").append(total).append("\n");
            headers.append("Connection: close");
            if (listener != null) {
                listener.onHeader(cacheFilePath, headers.toString(), ok);
            }
            if (!ok) {
                if (listener != null) {
                    listener.onError(cacheFilePath);
                }
                return;
            }
            length = total;
            if (listener != null) {
                listener.onStart(cacheFilePath, total);
            }
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(cacheFilePath, "rw")) {
                out.setLength(0);
                byte[] buf = new byte[64 * 1024];
                int read;
                while (!released && (read = in.read(buf)) > 0) {
                    out.write(buf, 0, read);
                    loaded += read;
                    if (listener != null) {
                        listener.onProgress(cacheFilePath, loaded);
                    }
                    reportReady(loaded >= READY_SIZE || loaded >= total);
                    while (paused && !released) {
                        Thread.sleep(200);
                    }
                }
            }
            finished = true;
            reportReady(true);
            if (released && listener != null) {
                listener.onStop(cacheFilePath);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            finished = true;
            if (listener != null) {
                listener.onError(cacheFilePath);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void reportReady(boolean ready) {
        if (ready && !readyReported) {
            readyReported = true;
            if (callback != null) {
                callback.onReady();
            }
        }
    }
}
