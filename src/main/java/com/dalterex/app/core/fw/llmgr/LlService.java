package com.dalterex.app.core.fw.llmgr;

/**
 * Module that serves the camera picture to a navigation app on a head unit. While it is active the
 * app does not answer the navigation app's camera broadcast itself (SocUtils.isLlIdleAndDaping).
 */
public class LlService {
    public boolean active;

    public boolean isActive() {
        return active;
    }
}
