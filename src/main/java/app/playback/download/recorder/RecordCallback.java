/*
 * Events a recorder reports: stop, preparation, finished file path and errors.
 */
package app.playback.download.recorder;

public interface RecordCallback {
    void onStopped();
    void onPrepared();
    void onCompleted(String filePath);
    void onError(String msg);
}
