/*
 * The player runs one reader thread per open, which cuts the HTTP byte stream into JPEG frames at
 * the FF D8 start and FF D9 end markers and draws each frame straight onto the surface. The first
 * decoded frame fixes the video size and the start time, and the owner is told about it on the
 * main thread. Position is clock time since that frame, minus the time spent paused. The volatile
 * reader and paused fields are shared between the UI calls and the reader thread.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.widget.player.AbsPlayView;

import app.core.util.Logger;
import app.download.http.HttpDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Player for MJPEG videos streamed from the camera: reads the JPEG frames of the HTTP stream one
 * after another and draws each onto the surface. Seeking is not possible.
 */
public class MjpegPlayer extends AbsPlayView.PlayerLib {
    private static final String TAG = "MjpegPlayer";

    public RemoteVideo video;
    public Device device;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Also serves as the run token: a thread keeps reading only while this still points to it, so
     * stop (null) or a new open ends the old thread at its next check.
     */
    private volatile Thread reader;
    private volatile boolean paused;
    /**
     * Elapsed time of the first drawn frame, moved forward by the length of each pause so that
     * position leaves out paused time.
     */
    private long startedAt;
    private long pausedAt;

    public MjpegPlayer(TextureView textureView, AbsPlayView owner) {
        super(textureView, owner);
    }

    @Override
    public void open() {
        paused = false;
        Thread t = new Thread(this::readStream, "mjpeg-player");
        reader = t;
        t.start();
    }

    private void readStream() {
        Thread self = Thread.currentThread();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(HttpDownloader.DEFAULT_HTTP_READ_TIMEOUT);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // prev holds the byte before, so each two-byte marker is matched one byte at a time.
            int prev = -1, b;
            boolean inFrame = false;
            while (reader == self && (b = in.read()) >= 0) {
                // The 0xFF was read on the previous step, so it is written here; the D8 is then
                // written by the block below.
                if (!inFrame && prev == 0xFF && b == 0xD8) {
                    inFrame = true;
                    frame.reset();
                    frame.write(0xFF);
                }
                if (inFrame) {
                    frame.write(b);
                    // Bytes between an end marker and the next start marker are dropped.
                    if (prev == 0xFF && b == 0xD9) {
                        inFrame = false;
                        drawFrame(frame.toByteArray());
                    }
                }
                prev = b;
                // While paused, the reader stops consuming the stream and polls every 100 ms. It
                // checks reader so that stop still ends the wait.
                while (paused && reader == self) {
                    SystemClock.sleep(100);
                }
            }
            // Completion and errors are posted only by the current thread, so a stopped or
            // replaced reader stays silent.
            if (reader == self) {
                mainHandler.post(() -> owner.onPlayerCompleted(this));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            if (reader == self) {
                mainHandler.post(() -> owner.onPlayerError(this, -1));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void drawFrame(byte[] jpeg) {
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null || surface == null) {
            return;
        }
        // Runs on the reader thread; only the owner callbacks go to the main thread, size first
        // and then prepared.
        if (!prepared) {
            prepared = true;
            startedAt = SystemClock.elapsedRealtime();
            videoWidth = bmp.getWidth();
            videoHeight = bmp.getHeight();
            mainHandler.post(() -> {
                owner.onVideoSize(this);
                owner.onPlayerPrepared(this);
            });
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Logger.w(TAG, "draw frame failed: " + e.getMessage());
        }
        // Each frame decodes a new bitmap, so it is recycled once drawn.
        bmp.recycle();
    }

    @Override
    public boolean isPlaying() {
        return reader != null && prepared && !paused;
    }

    @Override
    public void pause() {
        // isPlaying needs prepared, so a pause before the first frame is ignored.
        if (isPlaying()) {
            paused = true;
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void resume() {
        if (reader != null && paused) {
            // Example: first frame at 1000, pause at 5000 gives position 4000; a resume at 8000
            // moves startedAt to 4000, so at 9000 the position is 5000.
            startedAt += SystemClock.elapsedRealtime() - pausedAt;
            paused = false;
        } else if (reader == null && url != null) {
            active = true;
            if (surface != null) {
                open();
            }
        }
    }

    @Override
    public void seekTo(long ms) {
        Logger.i(TAG, "seek not supported on an MJPEG stream");
    }

    @Override
    public long getDuration() {
        // Takes video.duration times 1000; it is 0 when no video is set.
        return video != null ? video.duration * 1000L : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.elapsedRealtime()) - startedAt;
    }

    @Override
    public void stop() {
        // Clearing reader ends the thread at its next byte or pause poll, without callbacks, and
        // its finally block disconnects. A later resume then opens the stream again.
        reader = null;
        prepared = false;
        active = false;
        paused = false;
    }
}
