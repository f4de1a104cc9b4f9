/*
 * Static string helpers: display text for sizes and durations, URL query parsing, Chinese and
 * emoji checks, emptiness, numeric tests, quote stripping and two anchored phone patterns. isEmpty
 * is the shared emptiness rule used by isNotEmpty, isIntegerString and stripQuotes. All of them
 * therefore count whitespace-only text and the literal "null" as empty.
 */
package app.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static final String EMPTY = "";

    /**
     * Below 1 GB the size is cut with integer division, so 1536 gives "1KB" and 1048575 gives
     * "1023KB". From 1 GB upward one decimal is kept in the default locale, so 1610612736 gives
     * "1.5GB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            Double d = Double.valueOf(size);
            return String.valueOf(d.intValue()) + "B";
        } else if (size < 1024 * 1024) {
            Double d = Double.valueOf(size / 1024);
            return String.valueOf(d.intValue()) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            Double d = Double.valueOf(size / (1024 * 1024));
            return String.valueOf(d.intValue()) + "MB";
        } else if (size >= 1024 * 1024 * 1024) {
            double gbFileSize = size / (1024.0 * 1024 * 1024);
            return String.format("%.1f", gbFileSize) + "GB";
        } else {
            return size + "B";
        }
    }

    /**
     * Only the text between the first "?" and any second "?" is parsed. "k=v=w" stores "v", a
     * repeated key keeps its last value, and "=v" is stored under the empty key.
     */
    public static HashMap<String, String> parseQuery(String url) {
        HashMap<String, String> mapRequest = new HashMap<String, String>();
        if (url == null) {
            return mapRequest;
        }
        if (url.contains("?")) {
            String string = url.split("[?]", -1)[1];
            String[] arrSplit = string.split("&");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = strSplit.split("=");
                // "k" and "k=" give an empty value; the empty part after a trailing "?" gives none
                if (strSplit.length() > 0) {
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual.length > 1 ? arrSplitEqual[1] : "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Hours are dropped by the modulo and the sign is discarded: 3725000 ms is 62 minutes 5
     * seconds and gives "02:05".
     */
    public static String formatDuration(long duration) {
        duration = Math.abs(duration);
        long second = duration / 1000 % 60;
        long mimute = duration / 1000 / 60 % 60;
        return String.format("%02d:%02d", mimute, second);
    }

    /**
     * The pattern is compiled on each call, and the first character found in the range returns
     * true.
     */
    public static boolean containsChinese(String str) {
        String regex = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(str);
        while (mat.find()) {
            return true;
        }
        return false;
    }

    /**
     * True when the text holds a character outside the Basic Multilingual Plane (a surrogate
     * pair, where most emoji live) or one of the BMP symbol/dingbat blocks used as emoji.
     */
    public static boolean containsEmoji(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                    || c == 0x203C || c == 0x2049 || c == 0x20E3 || c == 0xFE0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断一个字串是否为空
     *
     */
    public static boolean isEmpty(String str) {
        // Only the length check trims, so "  " is empty but " null " is not. "null" must match
        // exactly, so "NULL" is not empty.
        return (str == null) || (str.trim().length() == 0) || (str.equals("null"));
    }

    /**
     * 判断一个字串是非为空
     *
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 判断一个字串是否为数字
     */
    public static boolean isNumeric(String str) {
        // At most one sign is allowed, and only as the first of several characters: "-12" and "+3"
        // pass, while "-", "1-2", "+-1" and "1.5" fail.
        if (str == null || str.length() == 0) {
            return false;
        }
        if (str.contains("-") && (str.length() == 1 || str.lastIndexOf("-") != 0)) {
            return false;
        }
        if (str.contains("+") && (str.length() == 1 || str.lastIndexOf("+") != 0)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!("+-1234567890".contains(String.valueOf(str.charAt(i))))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否为整数字符串(用于判断16进制数字是否正确
     *
     */
    public static boolean isIntegerString(String s) {
        if (StringUtils.isEmpty(s)) {
            return false;
        }
        // 如果以0x开头，则不判断它是不是整数
        if (s.toUpperCase().startsWith("0X")) {
            return true;
        }
        // Without the 0x prefix every character must be a digit, so "-5" and "12a" fail. "0xZZ"
        // has already passed above.
        for (int i = s.length(); --i >= 0; ) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strip the first and last characters of a string if it starts with a quote.
     */
    public static String stripQuotes(String str) {
        String retVal = str;

        if (StringUtils.isEmpty(str)) {
            retVal = "";
        } else {
            // Only the opening quote is checked, and the last character is removed whatever it is.
            // A string of just two quotes comes back unchanged.
            if (str.startsWith("\"") && (str.length() > 2)) {
                retVal = str.substring(1, str.length() - 1);
            }
        }

        return retVal;
    }

    public static final String PATTERN_TELEPHONE_NUMBER = "^0(10|2[0-5789]|\\d{3})\\d{7,8}$";
    /**
     * Both patterns are anchored with ^ and $, so the whole string must match; this one takes 1
     * followed by exactly ten digits.
     */
    public static final String PATTERN_PHONE_NUMBER_BEGIN = "^1\\d{10}$";
}
