/*
 * Every entry point ends in showText, which builds the toast with the application context and runs
 * it on the main looper. A call from the main thread shows it at once, and a call from any other
 * thread posts it there.
 */
package app.shared.common.base.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * Toasts with the application context, shown on the main thread whatever thread calls.
 */
public class ToastUtil {

    /**
     * The string resource is resolved on the calling thread; only the toast itself moves to the
     * main thread.
     */
    public static void show(int resId) {
        showText(DalterexSDK.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showShort(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        showText(text, Toast.LENGTH_LONG);
    }

    private static void showText(String text, int duration) {
        Runnable r = () -> Toast.makeText(DalterexSDK.getContext(), text, duration).show();
        // A new main-looper Handler is made for each call from a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
