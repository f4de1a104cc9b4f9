package app.core.util;

public class ThreadUtils {

    /**
     * An interrupt only ends the sleep early; callers do not handle it.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
