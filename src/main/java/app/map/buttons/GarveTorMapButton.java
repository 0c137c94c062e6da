/*
 * Shows or hides a floating map action button through a shared ControlPanel, based on a stored
 * boolean preference and a local disable flag. Start, resume and stop do nothing. refresh
 * re-evaluates visibility and release drops the panel reference, so controller must be set before
 * refresh and must not be used after release.
 */
package app.map.buttons;

import android.content.Context;

import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;
import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

/**
 * Action button whose visibility follows the "displayMyRegistrationsButton" preference.
 */
public final class GarveTorMapButton extends BaseActionButton implements ButtonLifecycle {

    public ControlPanel controller;
    /**
     * When true, keeps the button hidden whatever the preference says.
     */
    public boolean registrationsDisabled;

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void release() {
        controller = null;
    }

    @Override
    public void refresh() {
        updateVisibility();
    }

    /**
     * Shows the button when the preference allows it and it is not disabled.
     */
    public void updateVisibility() {
        // The preference counts as true when it was never stored, so the button shows unless the
        // user turned it off or registrationsDisabled is set.
        if (ApplicationController.instance.preferences.getBoolean("displayMyRegistrationsButton", true)
                && !registrationsDisabled) {
            controller.setVisible(this, true);
        } else {
            controller.setVisible(this, false);
        }
    }
    
    public GarveTorMapButton(final Context context) {
        super(context);
    }

}
