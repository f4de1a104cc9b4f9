/*
 * Dialog whose whole content is the given ShareViewLayout, placed full width at the bottom like
 * the select sheet.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.view.Window;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;

/** Bottom sheet around a ShareViewLayout. */
public class BottomShareDialog extends Dialog {
    public final ShareViewLayout shareViewLayout;

    public BottomShareDialog(BaseActivity activity, ShareViewLayout shareViewLayout, boolean cancelOnTouchOutside) {
        super(activity);
        this.shareViewLayout = shareViewLayout;
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(shareViewLayout);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        BottomSelectDialog.placeAtBottom(this);
    }
}
