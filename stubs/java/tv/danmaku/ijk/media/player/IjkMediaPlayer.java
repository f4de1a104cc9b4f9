// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player). It decodes nothing: prepareAsync
// opens a TCP connection to the host and port of the data source (the camera stand-in answers
// there) and reports prepared, a video size and rendering start to the listeners on the main
// thread, or an error when the connection cannot be made; completion when the camera closes it.
// The size follows the stream name (".fhd" 1920x1080, ".sd" 640x360, else 1280x720).
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private Surface surface;
    private Socket socket;
    private volatile boolean stopped;
    private long timeoutMs = 5000;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;
    private OnVideoSizeChangedListener sizeListener;

    public static void native_profileBegin(String lib) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Ignored in this stub, unlike ijkplayer, which passes each option to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    /**
     * Only "stimeout" is read here, to set the connect timeout; ijkplayer hands every string
     * option to its native player.
     */
    public void setOption(int category, String name, String value) {
        // "stimeout" is given in microseconds
        if ("stimeout".equals(name)) {
            try {
                timeoutMs = Math.max(1000, Long.parseLong(value) / 1000);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public void setLogEnabled(boolean enabled) {
    }

    /**
     * The surface is kept but never drawn to, unlike ijkplayer, which renders decoded video onto
     * it.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setVolume(float left, float right) {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("empty data source");
        }
        dataSource = path;
    }

    /**
     * Unlike ijkplayer, which opens and decodes the stream, this only makes a TCP connection and
     * reports a fixed size.
     */
    public void prepareAsync() {
        stopped = false;
        final String source = dataSource;
        new Thread(() -> {
            Uri uri = Uri.parse(source);
            String host = uri.getHost();
            int port = uri.getPort();
            if (port <= 0) {
                port = "rtsp".equals(uri.getScheme()) ? 554 : ("https".equals(uri.getScheme()) ? 443 : 80);
            }
            try {
                Socket s = new Socket();
                socket = s;
                s.connect(new InetSocketAddress(host, port), (int) timeoutMs);
            } catch (Exception e) {
                post(() -> {
                    if (errorListener != null) errorListener.onError(this, -10000, 0);
                });
                return;
            }
            int w = source.endsWith(".fhd") ? 1920 : (source.endsWith(".sd") ? 640 : 1280);
            int h = source.endsWith(".fhd") ? 1080 : (source.endsWith(".sd") ? 360 : 720);
            post(() -> {
                if (preparedListener != null) preparedListener.onPrepared(this);
            });
            post(() -> {
                if (sizeListener != null) sizeListener.onVideoSizeChanged(this, w, h, 1, 1);
            });
            post(() -> {
                if (infoListener != null) infoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
            // the stream is read and dropped until the camera closes it
            try {
                byte[] buf = new byte[16 * 1024];
                while (!stopped && socket != null && socket.getInputStream().read(buf) >= 0) {
                }
            } catch (IOException ignored) {
            }
            post(() -> {
                if (completionListener != null) completionListener.onCompletion(this);
            });
        }, "ijk_standin").start();
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!stopped) r.run();
        });
    }

    public void stop() {
        stopped = true;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    public void release() {
        stop();
        surface = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        completionListener = null;
        sizeListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        sizeListener = l;
    }
}
