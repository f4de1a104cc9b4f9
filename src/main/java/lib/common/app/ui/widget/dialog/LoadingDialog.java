/*
 * Builds a spinner dialog with an optional message and keeps every shown dialog in a static list
 * so dismissAll can close them. show(Activity, sec) stores the activity as host, shows the dialog
 * and posts dismiss to the main looper after the timeout. dismiss cancels that timer, drops the
 * dialog from the list and closes the window only while it is showing and the host is not
 * destroyed.
 */
package lib.common.app.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner with a message. show(Activity, sec) / showWithTimeout dismiss it by themselves after the
 * timeout; dismissAll closes every loading dialog still shown.
 */
public class LoadingDialog extends Dialog {
    /**
     * Dialogs currently shown; show adds a dialog only once and dismiss removes it, so a dialog
     * shown twice is listed once.
     */
    private static final List<LoadingDialog> SHOWN = new ArrayList<>();

    public final View panel;
    public final TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timeout action; dismiss removes it from the handler, so closing by hand cancels a pending
     * timeout.
     */
    private final Runnable timeoutRunnable = this::dismiss;
    private Activity host;

    public LoadingDialog(Context context, String msg, boolean cancelable) {
        super(context);
        // A context that is not an activity leaves host null, and dismiss then closes the window
        // without the destroyed check.
        host = context instanceof Activity ? (Activity) context : null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog_layout);
        panel = findViewById(R.id.loading_panel);
        messageView = findViewById(R.id.loading_text);
        messageView.setText(msg);
        // A null or empty message hides the text view, leaving only the spinner.
        messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        setCancelable(cancelable);
        setup();
    }

    public static LoadingDialog create(Context context, String msg, boolean cancelable) {
        return new LoadingDialog(context, msg, cancelable);
    }

    public static LoadingDialog build(Context context, String msg, Boolean cancelable) {
        // A null cancelable counts as false.
        return new LoadingDialog(context, msg, cancelable != null && cancelable);
    }

    public static void dismissAll() {
        // Loops over a copy because each dismiss removes its dialog from SHOWN, which would
        // otherwise change the list during the loop.
        for (LoadingDialog dialog : new ArrayList<>(SHOWN)) {
            dialog.dismiss();
        }
    }

    /** Window set-up: transparent frame around the panel, light dim, no close on outside touch. */
    public void setup() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
        setCanceledOnTouchOutside(false);
    }

    public void prepare() {
        setup();
    }

    /** style 0 is the dark panel with white text; any other style is a white panel with dark text. */
    public void setStyle(Context context, int style) {
        boolean dark = style == 0;
        panel.setBackgroundColor(ContextCompat.getColor(context, dark ? R.color.panel_dark : R.color.white_full));
        messageView.setTextColor(ContextCompat.getColor(context, dark ? R.color.white_full : R.color.color_font_normal));
    }

    public void setNoCancel() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void show(Activity activity, int timeoutSec) {
        // Nothing is shown for a finishing or destroyed activity, and no timeout is posted.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        host = activity;
        show();
        // Clears a timer from an earlier show so only the newest timeout applies; e.g. show(a, 15)
        // then show(a, 0) leaves no timeout.
        handler.removeCallbacks(timeoutRunnable);
        if (timeoutSec > 0) {
            // Seconds become milliseconds as a long, e.g. 15 gives 15000.
            handler.postDelayed(timeoutRunnable, timeoutSec * 1000L);
        }
    }

    public void showWithTimeout(Activity activity, int timeoutSec) {
        show(activity, timeoutSec);
    }

    public void showIn(BaseActivity activity) {
        show(activity, 0);
    }

    @Override
    public void show() {
        super.show();
        if (!SHOWN.contains(this)) {
            SHOWN.add(this);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutRunnable);
        SHOWN.remove(this);
        // The window of a destroyed activity is already gone.
        if (isShowing() && (host == null || !host.isDestroyed())) {
            super.dismiss();
        }
    }
}
