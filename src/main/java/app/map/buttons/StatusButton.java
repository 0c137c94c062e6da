/*
 * A map button that hides while a MapToggleEvent reports expanded and shows again when it reports
 * collapsed. It only reacts when the reported screen orientation is 0 or 8. onStart and onStop
 * register and unregister it on the application event bus, so the subscriber method receives
 * events only between those calls. refresh reapplies the last stored state.
 */
package app.map.buttons;

import android.app.Activity;
import android.content.Context;

import app.mapbuttons.MapToggleEvent;
import app.map2.ButtonLifecycle;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

public final class StatusButton extends BaseActionButton implements ButtonLifecycle {
    public static final int DEFAULT_MODE = 0;
    public boolean loggedIn;

    public StatusButton(Context context) {
        super(context);
    }

    @Override
    public final void onStart() {
        ApplicationController.eventBus.register(this);
    }

    @Override
    public final void onStop() {
        ApplicationController.eventBus.unregister(this);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void release() {
    }

    @com.squareup.otto.Subscribe
    public void getMessage(MapToggleEvent mapToggleEvent) {
        // getContext is cast to Activity, so this button must be created with an Activity context.
        int screenOrientation = DisplayRotationCompat.getScreenOrientation((Activity) getContext());
        if (screenOrientation == 0 || screenOrientation == 8) {
            boolean expanded = mapToggleEvent.expanded;
            // loggedIn holds the last expanded value seen in those orientations. Events in other
            // orientations leave both this flag and the visibility unchanged.
            this.loggedIn = expanded;
            if (expanded) {
                hideButton();
            } else {
                showButton();
            }
        }
    }

    @Override
    public final void refresh() {
        if (this.loggedIn) {
            hideButton();
        } else {
            showButton();
        }
    }
}
