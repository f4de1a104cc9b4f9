package lib.shared.app.core.device.support.soc.radar;

/**
 * Live state of devType 7 (radar / GoPlus family) cameras.
 */
public class RadarStatus {
    public static boolean isNoSdCard = false;
    /**
     * Preview transport: 0 UDP, 1 TCP.
     */
    public static int previewMode = 0;
    /**
     * Current work mode: 0 = video mode.
     */
    public static int curMode = 0;
}
