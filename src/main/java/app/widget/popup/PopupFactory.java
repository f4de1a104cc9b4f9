/*
 * Builds a wrap-content PopupWindow from a layout resource. The text resource goes into the first
 * TextView found by a depth-first search of the inflated views. The caller positions and shows the
 * returned popup.
 */
package app.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tip bubbles: the layout is inflated and its first TextView gets the text; a touch outside closes
 * the bubble.
 */
public class PopupFactory {

    public static PopupWindow create(Context context, int layoutRes, int textRes) {
        // Inflating without a parent means the root's layout_ attributes are not applied.
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = firstTextView(content);
        if (textView != null) {
            textView.setText(textRes);
        }
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older Android versions a PopupWindow without a background does not close on an
        // outside touch, so a transparent one is set.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        return popup;
    }

    private static TextView firstTextView(View view) {
        // The view itself is checked before its children, and children are searched in order. When
        // no TextView is found, the result is null and the text is not set.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
