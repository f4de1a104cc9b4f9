/*
 * Builds InputFilter arrays for text fields: a general set made of the registry's space, emoji and
 * special-character filters plus an optional length cap, and a code filter that keeps only
 * uppercase letters and digits under a fixed length.
 */
package app.util.filter;

import android.text.InputFilter;

import java.util.List;

/**
 * des:输入过滤器管理类
 */
public class InputFilters {

    /*
   @param maxLength     最大长度限制 ； 如果不限制则传<=0
     */
    public static InputFilter[] createFilters(int maxLength) {
        List<InputFilter> filterList = InputFilterRegistry.getFilters(
                new String[]{"space", "emoji", "special_char"}
        );

        // 处理长度限制
        if (maxLength > 0) {
            // The length cap goes last; filters run in array order, so the cap counts only the
            // characters left after cleaning.
            filterList.add(new InputFilter.LengthFilter(maxLength));
        }

        return filterList.toArray(new InputFilter[0]);
    }

    /**
     * Unlike createFilters, this always adds the length filter, with no check for zero or less.
     */
    public static InputFilter[] createCodeFilters(int maxLength) {
        return new InputFilter[]{
                new RegexFilter("[^A-Z0-9]+"),
                new InputFilter.LengthFilter(maxLength)
        };
    }
}
