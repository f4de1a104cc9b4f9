package lib.shared.app.core.util;

import app.util.StringUtils;

public class TextFlags {

    /**
     * A flag string from the resources is set when it is not empty.
     */
    public static boolean isTrue(String flag) {
        return StringUtils.isNotEmpty(flag);
    }
}
