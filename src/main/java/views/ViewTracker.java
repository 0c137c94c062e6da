package views;

import android.app.Activity;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Waits for the first frame of a view (Glide's first-frame waiter): holder.flag is set once the
 * first frame is drawn, holder.entries are the activities still waiting for it.
 */
public final class ViewTracker {
    public final Holder holder;
    public final View view;

    public ViewTracker(Holder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    public static final class Holder {
        public volatile boolean flag;
        public final Set<Activity> entries = new HashSet<>();
    }
}
