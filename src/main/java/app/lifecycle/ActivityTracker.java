package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen that was resumed last, without keeping it alive after it is gone.
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /** Records the activity as the one in front; call it from onResume. */
    public void track(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** The activity recorded last, or null when it is gone. */
    public Activity getCurrentActivity() {
        return current.get();
    }
}
