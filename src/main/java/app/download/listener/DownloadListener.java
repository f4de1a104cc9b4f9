package app.download.listener;

import app.download.error.DownloadException;

/**
 * Progress of one download. Callers override what they need; nothing is required.
 */
public interface DownloadListener {
    /** true asks the running download to stop */
    default boolean isInterrupt() {
        return false;
    }

    /** total size in bytes, -1 when unknown */
    default void onStart(long total) {
    }

    default void onDownloadSize(long done) {
    }

    default void onDownloadPercent(float percent) {
    }

    default void onStopped(String url, String path) {
    }

    default void onFinish(String path) {
    }

    default void onDownError(DownloadException e, String path) {
    }
}
