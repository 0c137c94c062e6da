/*
 * A map button whose visibility combines the displayMyRegistrationsButton preference, which
 * defaults to true when unset, with its own hidden flag. Each refresh applies the result through
 * the control panel.
 */
package app.map.buttons;

import android.content.Context;
import android.content.SharedPreferences;

import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;

public final class MyRegistrationsButton extends BaseActionButton implements ButtonLifecycle {
    public ControlPanel controller;
    public boolean hidden;

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void release() {
        this.controller = null;
    }

    @Override
    public final void refresh() {
        updateVisibility();
    }

    public MyRegistrationsButton(Context context) {
        super(context);
    }

    public final void updateVisibility() {
        SharedPreferences sharedPreferences = ApplicationController.instance.preferences;
        boolean visible = false;
        // The button is visible only when the preference is true or absent and hidden is false.
        // For example, a stored false hides the button even when hidden is false.
        if (sharedPreferences.getBoolean("displayMyRegistrationsButton", true)) {
            if (!this.hidden) {
                visible = true;
            }
        }
        if (visible) {
            // getClass only dereferences controller, so updateVisibility throws
            // NullPointerException once release has cleared it.
            this.controller.getClass();
            ControlPanel.setVisible(this, true);
            return;
        }
        this.controller.getClass();
        ControlPanel.setVisible(this, false);
    }
}
