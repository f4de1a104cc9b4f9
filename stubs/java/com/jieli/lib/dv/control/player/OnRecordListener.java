// Stand-in for the JieLi DV SDK's recorder listener: state 1 file created (msg = its path),
// 2 completed, 3 stopped.
package com.jieli.lib.dv.control.player;

public interface OnRecordListener {
    void onStateChanged(int state, String msg);

    void onError(int code, String msg);
}
