/*
 * Map button whose visibility follows the displayMapAndLayerButton preference, which counts as
 * true when unset. refresh asks the ControlPanel in listener to show or hide the button. release
 * clears that panel, so refresh needs listener set and must not run after release.
 */
package app.mapbuttons;

import android.content.Context;

import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;

public final class DisplayMapButton extends BaseActionButton implements ButtonLifecycle {
    public ControlPanel listener;

    public DisplayMapButton(Context context) {
        super(context);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {
        listener = null;
    }

    @Override
    public void refresh() {
        if (ApplicationController.instance.preferences.getBoolean("displayMapAndLayerButton", true)) {
            listener.setVisible(this, true);
        } else {
            listener.setVisible(this, false);
        }
    }
}
