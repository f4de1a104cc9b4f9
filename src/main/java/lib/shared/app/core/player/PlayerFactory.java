package lib.shared.app.core.player;

import android.content.Context;
import android.view.View;

import lib.shared.common.media.jieli.JieliManager;
import lib.shared.common.media.player.AbsPlayer;
import lib.shared.common.media.player.BufferedPlayer;

public class PlayerFactory {
    /**
     * @param decoderType from SocUtils.getDecoderType: 1 and 12 are JieLi cameras, 8 draws through
     *                    the GL view's own renderer, the others play into the given view
     */
    public static AbsPlayer create(View renderView, Context context, int decoderType) {
        if (decoderType == 1 || decoderType == 12) {
            return new JieliManager(renderView, context);
        }
        return new BufferedPlayer(renderView, context);
    }
}
