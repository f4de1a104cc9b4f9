package app.kit.client.base.device.support.tool.state;

/**
 * Process-wide state of the weapons18 DV tool.
 */
public class DvToolState {
    /**
     * Set once W18DVToolApi.initTool has run in this process.
     */
    public static boolean w18DVToolApiInited = false;
}
