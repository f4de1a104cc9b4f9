// Stands in for the obfuscated library class k.b.a.c_2, an event-bus forwarder: every event
// handed to it goes to the default EventBus, where all subscribers of the app listen.
package k.b.a;

import org.greenrobot.eventbus.EventBus;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    public static c_2 c() {
        return INSTANCE;
    }

    public void k(Object event) {
        EventBus.getDefault().post(event);
    }
}
