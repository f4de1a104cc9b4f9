package lib.shared.common.media.jieli;

import android.content.Context;
import android.view.View;

import lib.shared.common.media.player.BufferedPlayer;

/**
 * Live player of JieLi cameras: plays the URL the JieLi router gives (its local relay or the
 * camera's RTSP address). The player itself is the client of the camera's real-time stream.
 */
public class JieliManager extends BufferedPlayer {

    public JieliManager(View renderView, Context context) {
        super(renderView, context);
    }

    public Object getStreamClient() {
        return this;
    }
}
