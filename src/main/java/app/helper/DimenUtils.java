/*
 * Static helpers for screen measurements and window setup; dp2px turns density-independent pixels
 * into pixels, and dpToPx only forwards to it.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DimenUtils {

    /**
     * Adds 0.5 before the int cast so positive values round to nearest, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5, so 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The live preview keeps the screen on while it is shown.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
