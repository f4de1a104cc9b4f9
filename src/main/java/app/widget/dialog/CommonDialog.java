/*
 * A Dialog with one fixed layout whose title, message, input field and buttons are public views.
 * Each button routes its click through click(), which calls that button's stored listener or
 * dismisses the dialog when none is set. The click lambdas read the fields only when a click
 * happens, so listeners can be set or replaced at any time. setButtonMode switches between the
 * two-button row and the single button, and shows the input only in input mode. show(Activity)
 * skips a host that is finishing or destroyed.
 */
package app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.core.util.Logger;

/**
 * Message dialog with two buttons (cancel / confirm), one button, or two buttons and an input
 * field. A button without a listener just closes the dialog. Setters work before and after show.
 */
public class CommonDialog extends Dialog {
    public enum ButtonMode { TWO_BUTTON_VIEW, ONE_BUTTON_VIEW, TWO_BUTTON_INPUT_VIEW }

    public final String dialogId;
    public final TextView titleView;
    public final TextView messageView;
    public final EditText inputView;
    public final View twoButtonLayout;
    public final TextView cancelView;
    public final TextView confirmView;
    public final TextView buttonView;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener buttonListener;

    public CommonDialog(Context context, String dialogId) {
        super(context);
        this.dialogId = dialogId;
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_layout);
        titleView = findViewById(R.id.dlg_title);
        messageView = findViewById(R.id.dlg_message);
        inputView = findViewById(R.id.dlg_input);
        twoButtonLayout = findViewById(R.id.dlg_two_button_layout);
        cancelView = findViewById(R.id.dlg_btn_cancel);
        confirmView = findViewById(R.id.dlg_btn_confirm);
        buttonView = findViewById(R.id.dlg_btn_one);
        confirmView.setOnClickListener(v -> click(confirmListener, v));
        cancelView.setOnClickListener(v -> click(cancelListener, v));
        buttonView.setOnClickListener(v -> click(buttonListener, v));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Example: a 1080 px wide screen gives an 864 px wide dialog. The height follows the
            // content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A listener that is set replaces the default dismiss, so it must close the dialog itself if
     * the dialog should close.
     */
    private void click(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    public void setButtonMode(ButtonMode mode) {
        // TWO_BUTTON_INPUT_VIEW counts as a two-button mode here, so it shows the two-button row
        // plus the input field.
        boolean one = mode == ButtonMode.ONE_BUTTON_VIEW;
        twoButtonLayout.setVisibility(one ? View.GONE : View.VISIBLE);
        buttonView.setVisibility(one ? View.VISIBLE : View.GONE);
        inputView.setVisibility(mode == ButtonMode.TWO_BUTTON_INPUT_VIEW ? View.VISIBLE : View.GONE);
    }

    public void setOneButtonMode(ButtonMode mode) {
        setButtonMode(mode);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view, so no blank title row is left.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String msg) {
        setMessage(msg, Gravity.CENTER);
    }

    public void setMessage(String msg, int gravity) {
        messageView.setText(msg);
        messageView.setGravity(gravity);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setButtonText(String text) {
        buttonView.setText(text);
    }

    public void setLeftText(String text) {
        setCancelText(text);
    }

    public void setRightText(String text) {
        setConfirmText(text);
    }

    /**
     * This setter and the four after it all write confirmListener, so the last call wins.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setRightListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Both cancel setters write the same field.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setLeftListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    /** colorRes: a colour resource for the confirm (and single) button text. */
    public void setButtonTextColor(int colorRes) {
        // colorRes must be a resource id; ContextCompat.getColor throws for an id that does not
        // exist. The cancel button keeps its own colour.
        int color = ContextCompat.getColor(getContext(), colorRes);
        confirmView.setTextColor(color);
        buttonView.setTextColor(color);
    }

    public void setConfirmColor(int colorRes) {
        setButtonTextColor(colorRes);
    }

    public void setConfirmTextColor(int colorRes) {
        setButtonTextColor(colorRes);
    }

    /** Shows the dialog unless the host is finishing or gone. */
    public void show(Activity host) {
        // Showing a dialog over a finishing or destroyed activity can fail with a window token
        // error, so the call returns quietly instead.
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        Logger.d("CommonDialog", "show " + dialogId);
        show();
    }

    public void showOn(BaseActivity host) {
        show(host);
    }
}
