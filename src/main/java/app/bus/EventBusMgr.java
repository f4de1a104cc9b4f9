package app.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on the default EventBus, where every event of the app is posted.
 */
public class EventBusMgr {
    private static final EventBusMgr INSTANCE = new EventBusMgr();

    public static EventBusMgr getInstance() {
        return INSTANCE;
    }

    /** Screens register in every onResume; a subscriber already registered is left as it is. */
    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
