package app.kit.client.base.util;

public class TextEllipsize {

    /**
     * Text longer than maxChars is cut to maxChars and ends with "...".
     */
    public static CharSequence ellipsize(String text, int maxChars) {
        if (text == null || text.length() <= maxChars) {
            return text;
        }
        return text.substring(0, maxChars) + "...";
    }
}
