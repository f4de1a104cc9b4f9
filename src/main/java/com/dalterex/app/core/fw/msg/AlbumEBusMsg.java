package com.dalterex.app.core.fw.msg;

/**
 * Album event posted on the default EventBus; msgId says what happened, param carries its value.
 */
public class AlbumEBusMsg {
    public int msgId;
    public Object param;

    public AlbumEBusMsg(int msgId, Object param) {
        this.msgId = msgId;
        this.param = param;
    }
}
