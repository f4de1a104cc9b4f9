package calverel.app.core.base.modules.camera.control.command;

public class VersionCodes {
    /** The device's hide code (at least 10 characters when set); null or empty when it has none. */
    public static String ouliCode;
}
