package lib.shared.app.ui.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's live activities, oldest first (each BaseActivity adds itself on create). */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every live activity, newest first (used when the app exits). */
    public synchronized void finishAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }
}
