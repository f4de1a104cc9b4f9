package app.kit.client.base.device.support.tool.state;

import app.receiver.RtnMsgReceiver;

/**
 * Process-wide state of the weapons18 DV tool.
 */
public class DvToolState {
    /**
     * Set once W18DVToolApi.initTool has run in this process.
     */
    public static boolean w18DVToolApiInited = false;
    /**
     * Hands the tool's "W18RTNMSG" broadcasts to its listener; registered when the tool starts.
     */
    public static final RtnMsgReceiver rtnMsgReceiver = new RtnMsgReceiver();
}
