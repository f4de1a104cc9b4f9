// Stand-in for the native H.264 key-frame decoder. It decodes no video: a frame that is a still
// image (JPEG/PNG) is turned into a bitmap of outWidth x outHeight, anything else gives null.
package app.core.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FrameDecoder {
    private static final FrameDecoder INSTANCE = new FrameDecoder();
    public int outWidth;
    public int outHeight;
    private boolean prepared;

    public static FrameDecoder getInstance() {
        return INSTANCE;
    }

    public synchronized void prepare() {
        prepared = true;
    }

    public synchronized Bitmap decode(byte[] frame) {
        if (!prepared || frame == null) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        if (bmp == null || outWidth <= 0 || outHeight <= 0) {
            return bmp;
        }
        return Bitmap.createScaledBitmap(bmp, outWidth, outHeight, true);
    }

    public synchronized void release() {
        prepared = false;
    }
}
