/*
 * One cloud message, as MsgerService.getMessages rebuilds it from stored JSON.
 */
package com.dalterex.app.core.modules.msger.model;

public class Message {
    public String title;
    public String des;
    /**
     * Time in ms.
     */
    public long time;
}
