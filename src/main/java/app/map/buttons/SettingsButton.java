/*
 * A map button that each refresh shows or hides according to the displaySettingsButton preference,
 * which counts as true when unset. It registers no listeners, so only refresh and release do any
 * work.
 */
package app.map.buttons;

import android.content.Context;

import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;

public final class SettingsButton extends BaseActionButton implements ButtonLifecycle {
    public ControlPanel controller;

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
        if (ApplicationController.instance.preferences.getBoolean("displaySettingsButton", true)) {
            // The getClass call makes refresh throw NullPointerException once release has cleared
            // controller.
            this.controller.getClass();
            ControlPanel.setVisible(this, true);
        } else {
            this.controller.getClass();
            ControlPanel.setVisible(this, false);
        }
    }

    public SettingsButton(Context context) {
        super(context);
    }
}
