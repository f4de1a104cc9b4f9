/*
 * Keeps named InputFilter instances in a static map so callers can build filter lists by string
 * name. Each filter first cuts source down to the inserted range start..end, then returns it
 * unchanged, returns a cleaned copy, or returns "" to reject the whole insertion. The static block
 * fills filterMap when the class loads, and getFilters returns filters in the order of the names
 * asked for.
 */
package app.util.filter;

import android.text.InputFilter;
import android.text.Spanned;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * des:注册表来存储可用的过滤器
 */
public class InputFilterRegistry {

    /**
     * Public and mutable, so entries put here become reachable through getFilters by name.
     */
    public static final HashMap<String, InputFilter> filterMap = new HashMap<>();

    // 定义过滤器常量
    public static final InputFilter SPACE_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            source = source.subSequence(start, end);
            // 过滤空格
            if (source.toString().contains(" ")) {
                // Only spaces are dropped: pasting "a b" inserts "ab". The result is a plain
                // String, so any spans on the input are lost.
                return source.toString().replace(" ", "");
            }
            return source;
        }
    };
    public static final InputFilter SPECIAL_CHAR_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            source = source.subSequence(start, end);
            // One match anywhere rejects the whole insertion, so pasting "ab!" inserts nothing
            // rather than "ab"; the pattern is compiled again on every call.
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return "";
            }
            return source;
        }
    };
    public static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            source = source.subSequence(start, end);
            String inputStr = source.toString();
            if (StringUtils.containsEmoji(inputStr)) {
                return "";
            } else {
                return source;
            }
        }
    };
    public static final InputFilter CHINESE_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            source = source.subSequence(start, end);
            // Any character in the listed range rejects the whole insertion, not just that
            // character.
            String regEx = "[\\u4e00-\\u9fa5]+";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return "";
            }
            return source;
        }
    };

    /*
    注册过滤器
     */
    static {
        filterMap.put("space", SPACE_FILTER);
        filterMap.put("special_char", SPECIAL_CHAR_FILTER);
        filterMap.put("emoji", EMOJI_FILTER);
        filterMap.put("chinese", CHINESE_FILTER);

    }

    /*
    根据传入的过滤器名称获取对应的过滤器列表
     */
    public static List<InputFilter> getFilters(String[] filterNames) {
        List<InputFilter> filters = new ArrayList<>();
        // Unknown names are skipped without error, a repeated name adds the same filter twice, and
        // a null array throws.
        for (String name : filterNames) {
            InputFilter filter = filterMap.get(name);
            if (filter != null) {
                filters.add(filter);
            }
        }
        return filters;
    }
}
