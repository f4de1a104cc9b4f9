package lib.shared.common.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.libs.player.EventHandler;

/**
 * A live-stream player bound to one render view. Its events go out through EventHandler:
 * 274 first frame, 266 error (Bundle "err_type": 1 stream error, 2 no frame in time),
 * EVENT_BUFFERING (Bundle "cache") and EVENT_END (Bundle "file").
 */
public abstract class AbsPlayer {
    public static final int EVENT_OUTPUT = 274;
    public static final int EVENT_ERROR = 266;
    public static final int EVENT_BUFFERING = 275;
    public static final int EVENT_END = 276;

    public enum State {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PLAYING, PLAYER_STOP, PLAYER_ERR
    }

    public final View renderView;
    public final Context context;
    public int displayMode;
    public boolean tcpMode = true;
    public boolean keepAspect;
    public boolean bufferEnabled;
    public boolean autoScale;
    public boolean textOverlay;
    public boolean lowDelay;
    public boolean mirrored;
    public boolean largeBuffer;
    public int videoWidth;
    public int videoHeight;
    public int viewWidth;
    public int viewHeight;
    public Rect cropRect;
    public volatile State state = State.PLAYER_IDLE;

    public AbsPlayer(View renderView, Context context) {
        this.renderView = renderView;
        this.context = context;
    }

    /**
     * Opens the stream and blocks until the first frame shows or the start fails.
     *
     * @return 0 when a frame shows, -1 otherwise (the error event has been posted)
     */
    public abstract int play(String url);

    public abstract void stop();

    /**
     * @return the frame on screen, or null when none can be read
     */
    public abstract Bitmap captureFrame();

    public abstract void release();

    public void setLargeBuffer(boolean largeBuffer) {
        this.largeBuffer = largeBuffer;
    }

    public void toggleMirror() {
        mirrored = !mirrored;
        applyLayout();
    }

    public void resetMirror() {
        mirrored = false;
        applyLayout();
    }

    public void setCropRect(Rect rect) {
        cropRect = rect;
        applyLayout();
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        applyLayout();
    }

    /**
     * Applies mirror, aspect fit and crop to the render view on the UI thread.
     */
    public void applyLayout() {
        renderView.post(() -> {
            renderView.setScaleX(mirrored ? -1f : 1f);
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            int w = viewWidth;
            int h = viewHeight;
            if (keepAspect && !autoScale && videoWidth > 0 && videoHeight > 0) {
                if ((long) w * videoHeight > (long) h * videoWidth) {
                    w = h * videoWidth / videoHeight;
                } else {
                    h = w * videoHeight / videoWidth;
                }
            }
            ViewGroup.LayoutParams lp = renderView.getLayoutParams();
            if (lp != null && (lp.width != w || lp.height != h)) {
                lp.width = w;
                lp.height = h;
                renderView.setLayoutParams(lp);
            }
            if (renderView instanceof TextureView && videoWidth > 0 && videoHeight > 0) {
                Matrix matrix = new Matrix();
                if (cropRect != null && cropRect.width() > 0 && cropRect.height() > 0) {
                    // The view shows the whole frame; scale so that the crop rectangle fills it.
                    matrix.setScale(videoWidth * 1f / cropRect.width(), videoHeight * 1f / cropRect.height());
                    matrix.postTranslate(-cropRect.left * w * 1f / cropRect.width(),
                            -cropRect.top * h * 1f / cropRect.height());
                }
                ((TextureView) renderView).setTransform(matrix);
            }
        });
    }

    public static void postEvent(int what, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        EventHandler.getInstance().callback(what, bundle);
    }
}
