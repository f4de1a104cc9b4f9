/*
 * Styles every occurrence of given keywords in a text and shows the result in a TextView.
 * applyToMatches finds literal matches of each keyword and passes each range to a StyleApplier;
 * highlight passes applyStyle, which turns a SpanStyle into spans. setHighlightTextColor also
 * installs LinkMovementMethod, so the ClickableSpan that applyStyle adds to every match can
 * receive taps.
 */
package app.util.span;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    public static void setSpan(@NonNull SpannableString spannableString, Object object, int startIndex, int endIndex) {
        // EXCLUSIVE_INCLUSIVE: text typed at a span's end extends it, while text typed at its
        // start does not.
        spannableString.setSpan(object, startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public static SpannableString highlight(CharSequence text, SpanStyle style, String... keywords) {
        return applyToMatches(text, Arrays.asList(keywords), style, SpanUtils::applyStyle);
    }

    public static void applyStyle(SpannableString text, SpanStyle style, int start, int end) {

        Integer textSize = style.textSize;
        Integer background = style.backgroundColor;
        Integer textColor = style.textColor;
        Typeface typeface = style.typeface ;
        View.OnClickListener clickListener = style.clickListener;
        Boolean underline = style.underline;
        if (background != null) {
            setSpan(text, new BackgroundColorSpan(background), start, end);
        }
        if (typeface != null) {
            // Only the style flags (bold, italic) of the typeface are applied, not its font
            // family.
            setSpan(text, new StyleSpan(typeface.getStyle()), start, end);
        }
        if (textSize != null) {
            setSpan(text, new AbsoluteSizeSpan(textSize), start, end);
        }

        // Added to every match, even with no listener or color; it carries the click handling as
        // well as the color and underline. The override does not call super, so ClickableSpan's
        // default link color and underline are skipped and a null field leaves the paint as it is.
        setSpan(text, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (clickListener != null) {
                    clickListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                if (textColor != null) {
                    ds.setColor(textColor);
                }
                if (underline != null) {
                    ds.setUnderlineText(underline);
                }
            }
        }, start, end);
    }

    public static SpannableString applyToMatches(CharSequence text, List<String> keywords, SpanStyle style, StyleApplier applier) {

        SpannableString spannableString = new SpannableString(text);

        if (keywords == null || keywords.isEmpty() || style == null) {
            return spannableString;
        }

        List<Integer> start = new ArrayList<>();
        List<Integer> end = new ArrayList<>();
        for (int i = 0; i < keywords.size(); i++) {
            String pattern = keywords.get(i);
            // Pattern.quote makes each keyword literal, so "a.b" matches only that text and not
            // "axb"; an empty keyword matches at every index and gives zero-length ranges. Matches
            // from different keywords may overlap, and each one gets its own spans.
            Matcher matcher = Pattern.compile(Pattern.quote(pattern)).matcher(text);
            while (matcher.find()) {
                start.add(matcher.start());
                end.add(matcher.end());
            }
        }

        int size = start.size();
        // The lists are filled in pairs, so their sizes always match; nothing is applied when no
        // keyword occurs.
        if (size == end.size() && size != 0) {
            for (int i = 0; i < size; i++) {
                applier.apply(spannableString, style, start.get(i), end.get(i));
            }
        }

        return spannableString;
    }

    public static void setHighlightTextColor(TextView textView, CharSequence content, SpanStyle style, int color, String... highlights) {
        // Without this movement method, the ClickableSpans would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());  // 使ClickableSpan可点击
        textView.setHighlightColor(color);  // 设置点击时的高亮色
        SpannableString spannableString = highlight(content, style, highlights);

        textView.setText(spannableString);
    }

    public static void setHighlightText(TextView textView, CharSequence content, SpanStyle style, String... highlights) {
        // A transparent highlight means pressing a keyword shows no background flash.
        setHighlightTextColor(textView, content,style,Color.TRANSPARENT,highlights);
    }



    // 函数式接口
    public interface StyleApplier {
        /**
         * Has the same signature as applyStyle, so that method can be passed as a method
         * reference.
         */
        void apply(SpannableString text, SpanStyle style, int start, int end);
    }
}
