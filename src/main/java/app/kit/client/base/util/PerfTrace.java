/*
 * Static timing log for the connect flow. begin sets both clocks, each mark logs the time since
 * the last mark and since begin, and end logs the total.
 */
package app.kit.client.base.util;

import android.os.SystemClock;

import app.core.util.Logger;

/**
 * Logs the time of the connect flow: begin, marks along the way, end.
 */
public class PerfTrace {
    private static final String TAG = "PerfTrace";
    private static long beginTime;
    private static long lastTime;

    public static void begin() {
        beginTime = lastTime = SystemClock.elapsedRealtime();
        Logger.d(TAG, "begin");
    }

    /**
     * Example: begin at 1000, mark at 1300 logs "+300ms, total 300ms", and a mark at 1800 then
     * logs "+500ms, total 800ms".
     */
    public static void mark() {
        long now = SystemClock.elapsedRealtime();
        Logger.d(TAG, "mark +" + (now - lastTime) + "ms, total " + (now - beginTime) + "ms");
        lastTime = now;
    }

    public static void end() {
        Logger.d(TAG, "end, total " + (SystemClock.elapsedRealtime() - beginTime) + "ms");
    }
}
