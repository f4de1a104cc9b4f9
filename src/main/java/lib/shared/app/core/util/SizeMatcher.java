package lib.shared.app.core.util;

public class SizeMatcher {

    /**
     * 720-wide D1 frames (720x480 or 720x576) that carry a 16:9 picture, cropped to 720x405.
     */
    public static boolean matchesCropSize(int w, int h) {
        return w == 720 && (h == 480 || h == 576);
    }
}
