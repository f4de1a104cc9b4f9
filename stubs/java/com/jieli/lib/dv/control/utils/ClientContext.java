// Stand-in for the JieLi DV SDK's ClientContext: runs a task on the main thread.
package com.jieli.lib.dv.control.utils;

import android.os.Handler;
import android.os.Looper;

public class ClientContext {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
