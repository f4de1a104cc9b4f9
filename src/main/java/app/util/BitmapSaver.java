/*
 * Static helpers that decode image files at reduced size, write bitmaps or raw bytes to a path
 * after making its parent directory, take a frame from a video with MediaMetadataRetriever, and
 * draw a QR code with ZXing. Exceptions inside the try blocks are logged and returned as false or
 * null instead of being thrown.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import app.common.util.IoUtils;
import app.core.util.Logger;

/**
 * Decoding, saving and making bitmaps. Decoding may throw OutOfMemoryError; callers retry
 * smaller.
 */
public class BitmapSaver {
    private static final String TAG = "BitmapSaver";

    public static Bitmap decodeSampled(String path, int w, int h) {
        return decodeSampled(path, w, h, false);
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers w x h; with exact the
     * result is then scaled to exactly w x h.
     */
    public static Bitmap decodeSampled(String path, int w, int h, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000x3000 file with a 1000x700 target. At sample 2 the halves are 2000 and
        // 1500, so sample becomes 2. At sample 4 they are 1000 and 750, so sample becomes 4. At
        // sample 8 the width would be 500, below 1000, so the loop stops at sample 4, which
        // decodes 1000x750.
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (exact && bitmap != null && (bitmap.getWidth() != w || bitmap.getHeight() != h)) {
            // Scaling to exactly w x h can change the aspect ratio; in the example above, 1000x750
            // is stretched to 1000x700. The decoded bitmap is recycled once the scaled copy
            // exists.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String path, int w, int h, boolean exact) {
        return decodeSampled(path, w, h, exact);
    }

    public static boolean save(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, false);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, false);
    }

    /**
     * PNG for a ".png" path, JPEG otherwise. With recycle the bitmap is recycled after saving.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            FileUtils.ensureDirExists(file.getParent());
            out = new FileOutputStream(file);
            // The extension check ignores case. The quality of 90 affects only JPEG, because PNG
            // is lossless.
            boolean png = path.toLowerCase().endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
            // The bitmap is recycled in finally, so with recycle set it is gone even when compress
            // fails or throws. The caller must not use it afterwards.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    public static boolean saveBytes(byte[] bytes, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            FileUtils.ensureDirExists(file.getParent());
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The key frame nearest second n of the video at url; null when none can be read.
     */
    public static Bitmap fetchFrame(String url, int n) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            // Seconds become microseconds, so n = 3 asks for 3,000,000 µs. OPTION_CLOSEST_SYNC
            // returns the sync frame nearest that time.
            return retriever.getFrameAtTime(n * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        } finally {
            IoUtils.closeQuietly(retriever);
        }
    }

    /**
     * A QR code of text; null when the text cannot be encoded (e.g. empty).
     */
    public static Bitmap createQRCodeBitmap(String text, int w, int h, String charset, String ecLevel, String margin,
                                            int onColor, int offColor) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, charset);
            // valueOf throws for a name that is not a ZXing level (L, M, Q, H). The catch below
            // then makes the result null.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(ecLevel));
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            // Pixels are laid out row by row, so pixel (x, y) sits at y * w + x. This matches the
            // stride w passed to setPixels.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? onColor : offColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }
}
