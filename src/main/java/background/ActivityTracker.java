package background;

import android.app.Application;

/**
 * Watches the lifecycle of an activity that is being recreated (AppCompat's recreation on old
 * platforms): activity is the token of the activity being recreated, set on the main thread.
 */
public abstract class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public Object activity;
}
