/*
 * Builds a vertical sheet of two 48dp text rows in code. A tap on the share row passes this view's
 * shareType to whichever ShareInfoListener is set at that moment. The cancel row does nothing
 * until setCancelOnClickListener gives it a listener.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;

/** Content of the bottom share sheet: a share row and a cancel row. */
public class ShareViewLayout extends LinearLayout {
    public interface ShareInfoListener {
        void onShare(int shareType);
    }

    /**
     * Fixed at construction and passed back unchanged on each share tap, so the listener can tell
     * which sheet was used.
     */
    public final int shareType;
    public final TextView shareView;
    public final TextView cancelView;
    public ShareInfoListener shareInfoListener;

    public ShareViewLayout(Context context, int shareType) {
        super(context);
        this.shareType = shareType;
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white_full));
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.dp_48);
        shareView = row(context, R.string.share_system);
        cancelView = row(context, R.string.comm_btn_cancel);
        addView(shareView, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        addView(cancelView, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        // The listener field is read at click time, so it may be set or replaced after
        // construction; with none set the tap is ignored.
        shareView.setOnClickListener(v -> {
            if (shareInfoListener != null) {
                shareInfoListener.onShare(this.shareType);
            }
        });
    }

    private static TextView row(Context context, int textRes) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(textRes);
        view.setTextColor(ContextCompat.getColor(context, R.color.color_font_normal));
        return view;
    }

    /**
     * The cancel row has no default action, so the caller must supply one, for example to dismiss
     * the enclosing dialog.
     */
    public void setCancelOnClickListener(OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setShareInfoListenser(ShareInfoListener listener) {
        shareInfoListener = listener;
    }
}
