/*
 * Collects a link colour, a text and a listener. attachTo then builds the spans, marking mail
 * matches before web matches, and sets LinkMovementMethod so the spans receive touches. A click
 * passes the widget and the matched text to whichever listener is set at click time.
 */
package app.text.link;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Turns the mail addresses and web links of a help text into coloured, clickable spans; a click
 * reports the link text to the listener.
 */
public class TipBuilder {
    public interface OnLinkClickListener {
        void onLinkClick(View parent, String link);
    }

    private int linkColor;
    private String text = "";
    private OnLinkClickListener listener;

    public void setLinkColor(int color) {
        linkColor = color;
    }

    public void setText(String text) {
        // Null becomes "" so the SpannableString and both matchers always get a text.
        this.text = text == null ? "" : text;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    public void attachTo(TextView textView) {
        SpannableString spannable = new SpannableString(text);
        addLinks(spannable, Patterns.EMAIL_ADDRESS.matcher(text));
        addLinks(spannable, Patterns.WEB_URL.matcher(text));
        textView.setText(spannable);
        // Without this movement method, ClickableSpan.onClick is not called on touch.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addLinks(SpannableString spannable, Matcher matcher) {
        while (matcher.find()) {
            // A mail address also matches the web pattern; the first span wins.
            if (spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length > 0) {
                continue;
            }
            // The match text is captured per span, so each span reports its own link.
            final String link = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget, link);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The field is read each time the span is drawn, not when the span is made.
                    ds.setColor(linkColor);
                    ds.setUnderlineText(true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
