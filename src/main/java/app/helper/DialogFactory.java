/*
 * Builds preconfigured dialogs for callers to show. Each CommonDialog factory creates a dialog
 * with the given id, picks a button mode and sets the message, and the caller still sets button
 * texts and listeners and calls show.
 */
package app.helper;

import android.content.Context;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;

import app.widget.dialog.CommonDialog;

public class DialogFactory {


    public static CommonDialog createTwoButtonDialog(Context context, String msg, String dialogId) {
        CommonDialog dialog = new CommonDialog(context, dialogId);
        dialog.setButtonMode(CommonDialog.ButtonMode.TWO_BUTTON_VIEW);
        dialog.setMessage(msg);
        return dialog;
    }

    public static CommonDialog createOneButtonDialog(Context context, String msg, String dialogId) {
        CommonDialog dialog = new CommonDialog(context, dialogId);
        dialog.setOneButtonMode(CommonDialog.ButtonMode.ONE_BUTTON_VIEW);
        dialog.setMessage(msg);
        return dialog;
    }

    public static CommonDialog createTwoButtonInputDialog(Context context, String msg, String dialogId) {
        CommonDialog dialog = new CommonDialog(context, dialogId);
        dialog.setButtonMode(CommonDialog.ButtonMode.TWO_BUTTON_INPUT_VIEW);
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * The share layout is created first so the dialog can host it. Its cancel click then dismisses
     * that same dialog, and the share listener is attached last. The returned dialog is not yet
     * shown.
     */
    public static BottomShareDialog createBottomShareDialog(BaseActivity activity, int shareType, ShareViewLayout.ShareInfoListener shareInfoListener) {
        ShareViewLayout shareViewLayout = new ShareViewLayout(activity, shareType);
        BottomShareDialog bottomShareDialog = new BottomShareDialog(activity, shareViewLayout, false);
        shareViewLayout.setCancelOnClickListener(v -> bottomShareDialog.dismiss());
        shareViewLayout.setShareInfoListenser(shareInfoListener);
        return bottomShareDialog;
    }
}
