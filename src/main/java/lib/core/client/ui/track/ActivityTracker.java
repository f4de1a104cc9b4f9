/*
 * Keeps a list of created but not yet destroyed activities and a count of started ones through the
 * application's lifecycle callbacks. register must be called from an activity to attach; moving to
 * another Application detaches from the old one and resets both. When the count drops to zero in
 * onActivityStopped and the stopping activity is not being recreated for a configuration change,
 * each live AbsActionbarActivity gets onSwitchToBackground.
 */
package lib.core.client.ui.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.util.Logger;

/**
 * Foreground tracking: counts the started activities of the app; when the last one stops (not for
 * a rotation) every live AbsActionbarActivity gets onSwitchToBackground().
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Eager singleton, so every activity shares one tracker and its state.
     */
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private Application application;
    private final List<Activity> alive = new ArrayList<>();
    /**
     * Count of started activities, e.g. A started (1), B started (2), A stopped (1): no background
     * event yet.
     */
    private int startedCount;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /** Starts tracking the activity's application; later calls for the same application do nothing. */
    public void register(Activity activity) {
        Application app = activity.getApplication();
        if (app == null || app == application) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        // Activities created before registration are never added to the list.
        alive.clear();
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        alive.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero because activities started before register were never counted.
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            Logger.i("ActivityTracker", "app in background");
            // Walks a copy, so callbacks that create activities cannot change the list during the
            // loop.
            for (Activity a : new ArrayList<>(alive)) {
                if (a instanceof AbsActionbarActivity) {
                    ((AbsActionbarActivity) a).onSwitchToBackground();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        alive.remove(activity);
    }
}
