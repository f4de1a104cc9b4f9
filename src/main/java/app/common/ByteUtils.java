/*
 * Assembles little-endian values from a byte array at an offset. bytesToInt is the base; the float
 * and double readers reinterpret its bits.
 */
package app.common;

/**
 * Reads numbers from the GPS records of the video files, which are little-endian.
 */
public class ByteUtils {

    public static int bytesToInt(byte[] bytes, int off) {
        return (bytes[off] & 0xFF) | (bytes[off + 1] & 0xFF) << 8 | (bytes[off + 2] & 0xFF) << 16 | (bytes[off + 3] & 0xFF) << 24;
    }

    public static int bytesToShort(byte[] bytes, int off) {
        // The short cast sign-extends: bytes FF 7F give 0x7FFF = 32767, while 00 80 give 0x8000,
        // read as -32768.
        return (short) ((bytes[off] & 0xFF) | (bytes[off + 1] & 0xFF) << 8);
    }

    public static float bytesToFloat(byte[] bytes, int off) {
        return Float.intBitsToFloat(bytesToInt(bytes, off));
    }

    public static double bytesToDouble(byte[] bytes, int off) {
        // The mask keeps the low word's sign bit from filling the high half.
        long low = bytesToInt(bytes, off) & 0xFFFFFFFFL;
        long high = bytesToInt(bytes, off + 4) & 0xFFFFFFFFL;
        return Double.longBitsToDouble(high << 32 | low);
    }
}
