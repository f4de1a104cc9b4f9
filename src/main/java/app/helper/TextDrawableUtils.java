/*
 * Sets drawables on the four sides of a TextView from resource ids, where 0 means no drawable on
 * that side. The one-side helpers pass zeros for the other sides, so they also clear those sides.
 * For example, setLeftDrawable removes any bottom drawable.
 */
package app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class TextDrawableUtils {


    public static void setBottomDrawable(Context context, @NonNull TextView tv_text,
                                         @DrawableRes int resId) {
        setCompoundDrawables(context, tv_text, 0, 0, 0, resId);
    }

    public static void setCompoundDrawables(Context context, TextView tv_text, int leftId,
                                            int topId, int rightId, int bottomId) {
        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;
        // Bounds are set by hand because setCompoundDrawables uses each drawable's existing
        // bounds. Each drawable is sized to its minimum width and height, anchored at 0,0.
        if (leftId != 0) {
            left = ContextCompat.getDrawable(context, leftId);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        if (topId != 0) {
            top = ContextCompat.getDrawable(context, topId);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        }
        if (rightId != 0) {
            right = ContextCompat.getDrawable(context, rightId);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        }
        if (bottomId != 0) {
            bottom = ContextCompat.getDrawable(context, bottomId);
            bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
        }
        // All four sides are replaced in one call, so a null here removes any drawable that was on
        // that side.
        tv_text.setCompoundDrawables(left, top, right, bottom);
    }

    public static void setLeftDrawable(Context context, @NonNull TextView tv_text, @DrawableRes int resId) {
        setCompoundDrawables(context, tv_text, resId, 0, 0, 0);
    }

    /**
     * Every id is 0, so all four sides become null and the context is never used for a lookup.
     */
    public static void clearDrawables(Context context, @NonNull TextView tv_text) {
        setCompoundDrawables(context, tv_text, 0, 0, 0, 0);
    }
}
