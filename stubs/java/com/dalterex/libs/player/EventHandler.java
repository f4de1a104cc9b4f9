// Stand-in for the native player library's event dispatcher (com.dalterex.libs.player): player
// events (274 first frame, 266 error) are handed to every registered handler as a Message whose
// data is the given Bundle.
package com.dalterex.libs.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {
    private static final EventHandler INSTANCE = new EventHandler();
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void callback(int what, Bundle data) {
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler, what);
            if (data != null) {
                msg.setData(data);
            }
            handler.sendMessage(msg);
        }
    }
}
