package com.dalterex.app.core.modules.skin.model;

/**
 * Links of the cloud resources (JSON kept in the pref "app_res_links_tagstring").
 */
public class RspLinks {

    public static class Link {
        public String url;
        public String content;
    }

    /** where to buy a storage card */
    public Link sdcard;

    public static Link getSDCardLink(RspLinks links) {
        return links == null ? null : links.sdcard;
    }
}
