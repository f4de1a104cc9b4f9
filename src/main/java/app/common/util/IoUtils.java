/*
 * Closes resources and swallows any exception. close, closeWriter and closeFile all pass through
 * closeQuietly, so a null argument does nothing.
 */
package app.common.util;

import android.media.MediaMetadataRetriever;

import java.io.Closeable;
import java.io.RandomAccessFile;
import java.io.Writer;

/**
 * Null-safe closing; failures are ignored.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any Exception thrown by close is dropped, so callers get no sign that closing
                // failed.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * MediaMetadataRetriever is not Closeable before API 29, so it is released instead.
     */
    public static void closeQuietly(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                // Exceptions from release are dropped the same way as in the Closeable overload.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeWriter(Writer writer) {
        closeQuietly(writer);
    }

    public static void closeFile(RandomAccessFile file) {
        closeQuietly(file);
    }
}
