/*
 * Shows a floating map action button according to a stored preference and handles choices from its
 * action menu by switching panels on the host MapActivity. refresh reads the preference again on
 * every call. onActionSelected drives the activity directly, so mapActivity must be set before any
 * selection arrives, and release clears it.
 */
package app.map.buttons;

import android.content.Context;

import app.map2.ButtonLifecycle;
import app.mapbuttons.ActionSelectListener;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

/**
 * Action button whose visibility follows the "displayScaleMapButton" preference.
 */
public final class ScaleMapButton extends BaseActionButton implements ButtonLifecycle,
        ActionSelectListener
{

    public MapActivity mapActivity;
    public FloatingActionMenu scaleMenu;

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
        mapActivity = null;
    }

    @Override
    public void refresh() {
        // A missing preference counts as true, so the button shows by default. GONE also frees its
        // layout space, which INVISIBLE would not.
        if (ApplicationController.instance.preferences.getBoolean("displayScaleMapButton", true)) {
            showButton();
        } else {
            setVisibility(GONE);;
        }
    }

    @Override
    public void onActionSelected(int actionId) {
        // Action 0 swaps the map and info panels out for the scale panel, while action 1 keeps the
        // map and turns on the scale overlay. Both then call updateActionMenu with false, and any
        // other id is ignored.
        switch (actionId) {
            case 0:
                mapActivity.scalePanel.setVisibility(VISIBLE);
                mapActivity.mapPanel.setVisibility(GONE);
                mapActivity.infoPanel.setVisibility(GONE);
                mapActivity.updateActionMenu(this, false);
                break;
            case 1:
                mapActivity.setScaleOverlay(true);
                mapActivity.updateActionMenu(this, false);
                break;
        }
    }
    
    public ScaleMapButton(final Context context) {
        super(context);
    }

}
