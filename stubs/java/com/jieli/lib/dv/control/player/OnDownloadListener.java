// Stand-in for the JieLi DV SDK's playback-download listener.
package com.jieli.lib.dv.control.player;

public interface OnDownloadListener {
    void onStart();

    void onProgress(float percent);

    void onReceived(int type, byte[] data);

    void onStop();

    void onError(int code, String msg);
}
