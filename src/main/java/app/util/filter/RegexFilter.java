/*
 * An InputFilter that deletes every part of the inserted text that matches a regex, keeping an
 * underline when the input had one. The pattern is compiled once in the constructor and reused on
 * every call.
 */
package app.util.filter;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.util.regex.Pattern;

/**
 * des:正则表达式过滤器
 */
public class RegexFilter implements InputFilter {

    public final Pattern pattern;

    public RegexFilter(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only start..end is being inserted; the cut is skipped when that range already covers the
        // whole source.
        if (start != 0 || end != source.length()) {
            // only the given range is inserted
            source = source.subSequence(start, end);
        }
        String inputStr = source.toString();

        // 获取原始的 SpannableString
        SpannableString spString = new SpannableString(source);

        // 检查下划线
        Object[] spans = spString.getSpans(0, spString.length(), Object.class);
        boolean isUnderline = false;
        if (spans != null) {
            for (Object span : spans) {
                if (span instanceof UnderlineSpan) {
                    isUnderline = true;
                    break;
                }
            }
        }

        if (isUnderline) {
            // 处理带下划线的文本
            String result = pattern.matcher(inputStr).replaceAll("");
            // With no match, the original source keeps all its spans; otherwise the cleaned text
            // gets a single underline over its whole length and loses every other span. For
            // example, "[^A-Z0-9]+" turns "ab12" into "12".
            if (result.equals(inputStr)) {
                return source; // 返回原始输入
            } else {
                SpannableString underlinedResult = new SpannableString(result);
                underlinedResult.setSpan(new UnderlineSpan(), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return underlinedResult; // 返回带下划线的结果
            }
        } else {
            // 处理普通文本
            return pattern.matcher(source.toString()).replaceAll("");
        }
    }
}
