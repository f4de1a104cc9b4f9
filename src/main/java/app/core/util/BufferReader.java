package app.core.util;

import android.os.Build;

public class BufferReader {

    /**
     * The first two bytes of a frame, big-endian (0xA1A1 and 0xC2C2 mark frames to decode).
     */
    public static int getFrameType(byte[] frame) {
        if (frame.length < 2) {
            return -1;
        }
        return (frame[0] & 0xFF) << 8 | (frame[1] & 0xFF);
    }

    /**
     * Scoped storage (API 30 and up): deleting a shared media file needs the system consent.
     */
    public static boolean isStorageRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
