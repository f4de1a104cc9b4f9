/*
 * Wraps a BottomSelectDialog for a list of strings and reports the picked string together with its
 * position.
 */
package com.dalterex.app.ui.widget.dialogs;

import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.List;

/**
 * Pick one value of a camera setting from a bottom list.
 */
public class BottomSettingSelectDialog {
    public interface Listener {
        void onSelected(BottomSettingSelectDialog dialog, String item, int position);
    }

    public final BottomSelectDialog selectDialog;

    public BottomSettingSelectDialog(CameraSettingActivity activity, Listener listener, int selected, List<String> items) {
        // The list is copied to an array for display; taps look the item up in the original list
        // by position.
        selectDialog = new BottomSelectDialog(activity,
                (dialog, list, position) -> listener.onSelected(this, items.get(position), position),
                selected, items.toArray(new String[0]));
    }

    /**
     * Shows in the activity given to the constructor; the argument is not used.
     */
    public void showIn(BaseActivity activity) {
        selectDialog.showDialog();
    }

    public void dismiss() {
        selectDialog.dismiss();
    }
}
