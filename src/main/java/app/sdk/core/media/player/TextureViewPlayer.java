package app.sdk.core.media.player;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.sdk.core.media.preview.PlayerState;

/**
 * A player that renders into a TextureView and fits the view to the video size.
 */
public abstract class TextureViewPlayer {
    protected Context context;
    protected TextureView textureView;
    protected volatile PlayerState status = PlayerState.PLAYER_IDLE;
    protected boolean findStreamInfo = true;
    protected boolean hardwareDecode = false;
    protected boolean tcpTransport = true;
    protected boolean sendTeardown = true;
    protected boolean mirrored = false;
    protected int videoWidth;
    protected int videoHeight;
    protected int alignedWidth;
    protected int alignedHeight;

    public TextureViewPlayer(TextureView textureView, Context context) {
        this.textureView = textureView;
        this.context = context;
    }

    /**
     * Sizes the TextureView to the largest box of the video's aspect ratio inside its parent.
     */
    protected void applyVideoSize() {
        if (textureView == null) {
            return;
        }
        textureView.post(() -> {
            View parent = (View) textureView.getParent();
            if (parent == null || videoWidth <= 0 || videoHeight <= 0) {
                return;
            }
            int w = parent.getWidth();
            int h = parent.getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            if ((long) w * videoHeight > (long) h * videoWidth) {
                w = h * videoWidth / videoHeight;
            } else {
                h = w * videoHeight / videoWidth;
            }
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            lp.width = w;
            lp.height = h;
            textureView.setLayoutParams(lp);
        });
    }

    /**
     * Called after the screen turns: fits the view again.
     */
    public void applyRotation() {
        applyVideoSize();
    }
}
