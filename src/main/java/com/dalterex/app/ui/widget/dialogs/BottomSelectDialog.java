/*
 * Bottom sheet dialog: the constructor sets the list layout as content, fills it with one centered
 * 48dp row per item, and routes each tap to the listener. A row tap does not close the sheet,
 * while the cancel button does. placeAtBottom is shared with other bottom sheets.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Bottom sheet listing items; a tap reports (dialog, items, position) and the listener closes it.
 * selected marks one item (-1 none).
 */
public class BottomSelectDialog extends Dialog {
    public interface Listener {
        /**
         * items is the same String[] given to the constructor.
         */
        void onSelect(BottomSelectDialog dialog, Object items, int position);
    }

    public final BaseActivity activity;
    public final TextView titleView;

    public BottomSelectDialog(BaseActivity activity, Listener listener, int selected, String[] items) {
        super(activity);
        this.activity = activity;
        // Content must be set before titleView can be found.
        LinearLayout itemsLayout = setUpBottomList(this);
        titleView = findViewById(R.id.bottom_title);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            // The selected row is drawn blue. -1, or any index out of range, marks none.
            addRow(itemsLayout, items[i], i == selected)
                    .setOnClickListener(v -> listener.onSelect(this, items, position));
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void showDialog() {
        // The dialog is not shown while the activity is finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            show();
        }
    }

    /** Sets the list layout as content, full width at the bottom; cancel closes the dialog. */
    private static LinearLayout setUpBottomList(Dialog dialog) {
        // Android requires this before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottom_list_dialog_layout);
        placeAtBottom(dialog);
        dialog.findViewById(R.id.bottom_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog.findViewById(R.id.bottom_items);
    }

    /** Full width at the bottom of the screen (also used by BottomShareDialog). */
    static void placeAtBottom(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView addRow(LinearLayout itemsLayout, String text, boolean selected) {
        Context context = itemsLayout.getContext();
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setTextColor(ContextCompat.getColor(context, selected ? R.color.blue_2271f2 : R.color.color_font_normal));
        itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.dp_48)));
        return row;
    }
}
