package com.dalterex.app.core.modules.update.model;

/**
 * A released app or firmware version: its version name and where to get it.
 */
public class Version {
    public String version;
    public String url;

    public Version(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public String getVersion() {
        return version;
    }
}
