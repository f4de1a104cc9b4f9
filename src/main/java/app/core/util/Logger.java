/*
 * Thin wrappers over android.util.Log that pass the tag through unchanged. Every String-message
 * method first maps a null message to the text "null", so Log always receives a non-null message.
 */
package app.core.util;

import android.util.Log;

/**
 * Logging to android.util.Log under several names: d/debug/log/p, i/info, v, w/warn, e/error,
 * and for throwables e/error/exception/logException/report.
 */
public class Logger {

    /**
     * Shared by every method that takes a String message, so a null message is logged as the text
     * null.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void p(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    /**
     * The only info-level overload that also logs a stack trace.
     */
    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, text(msg), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    /**
     * The throwable overloads use String.valueOf(t) as the message: the throwable's toString, or
     * "null" when t is null.
     */
    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logException(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    /**
     * Unlike the other throwable overloads, this logs the caller's text as the message, not the
     * throwable's.
     */
    public static void report(String tag, String msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }
}
