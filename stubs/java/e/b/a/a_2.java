// Stand-in for an obfuscated link-text helper (name kept as written): turns the e-mail addresses
// and web links of a text into coloured clickable spans of a TextView; a click hands the link to
// the listener set with d().
package e.b.a;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

public class a_2 {
    public interface a {
        void a(View view, String link);
    }

    private int color;
    private String text;
    private a listener;

    public void e(int color) {
        this.color = color;
    }

    public void f(String text) {
        this.text = text;
    }

    public void d(a listener) {
        this.listener = listener;
    }

    public void c(TextView target) {
        SpannableString span = new SpannableString(text);
        Matcher m = Patterns.EMAIL_ADDRESS.matcher(text);
        while (m.find()) {
            addLink(span, m.start(), m.end());
        }
        m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            if (span.getSpans(m.start(), m.end(), ClickableSpan.class).length == 0) {
                addLink(span, m.start(), m.end());
            }
        }
        target.setText(span);
        target.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addLink(SpannableString span, int start, int end) {
        final String link = span.subSequence(start, end).toString();
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.a(widget, link);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
