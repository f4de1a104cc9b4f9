package app.shared.common.base.util;

import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * View helpers; a null view is skipped.
 */
public class ViewUtils {
    private static WeakReference<View> lastClickView = new WeakReference<>(null);
    private static long lastClickTime;

    /**
     * VISIBLE or GONE.
     */
    public static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static void setViewVisible(boolean visible, View view) {
        setVisible(visible, view);
    }

    public static void setVisibleIf(boolean visible, View view) {
        setVisible(visible, view);
    }

    public static void setSelected(boolean selected, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setSelected(selected);
            }
        }
    }

    public static void setOnClick(View.OnClickListener listener, View view) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View view) {
        setOnClick(listener, view);
    }

    /**
     * True when the same view was clicked again within ms of the last accepted click; such a
     * click is not recorded.
     */
    public static boolean isFastClick(View view, long ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickView.get() == view && now - lastClickTime < ms) {
            return true;
        }
        lastClickView = new WeakReference<>(view);
        lastClickTime = now;
        return false;
    }

    /**
     * Shows the view for a true/non-zero state, hides it for false, zero or null.
     */
    public static void applyState(Object state, View view) {
        boolean visible = state instanceof Boolean ? (Boolean) state
                : state instanceof Number ? ((Number) state).intValue() != 0 : state != null;
        setVisible(visible, view);
    }
}
