/*
 * Returns the display metrics of the context's resources, such as size and density.
 */
package lib.shared.common.media.display;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
