package com.dalterex.app.core.fw.msg;

/**
 * Camera event posted on the default EventBus; msgId says what happened, param carries its value.
 */
public class CameraEBusMsg<T> {
    public int msgId;
    public T param;

    public CameraEBusMsg(int msgId, T param) {
        this.msgId = msgId;
        this.param = param;
    }
}
