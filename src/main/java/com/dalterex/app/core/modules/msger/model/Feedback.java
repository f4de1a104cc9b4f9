package com.dalterex.app.core.modules.msger.model;

/**
 * One feedback entry sent to the cloud.
 */
public class Feedback {
    public int type;
    public int catalog;
    public int contactType;
    public String imei;
    public String contact;
    public String content;
}
