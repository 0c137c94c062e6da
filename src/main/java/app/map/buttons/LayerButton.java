/*
 * A floating map button that decides its visibility through the control panel. It re-checks that
 * visibility after each fragment back-stack change and on each selection event delivered by its
 * MapEventListener (kind 1). refresh registers both hooks and onStop removes them, so the two are
 * called as a pair. Both methods dereference mapActivity, so they must run before release clears
 * it.
 */
package app.map.buttons;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import app.map.layers.MapLayerHelper;
import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;

public final class LayerButton extends BaseActionButton implements ButtonLifecycle, FragmentManager.OnBackStackChangedListener {
    public ControlPanel controller;
    public MapEventListener listener;
    public MapActivity mapActivity;

    public LayerButton(Context context) {
        super(context);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        ApplicationController.instance.getServiceRegistry().eventBus.removeListener(this.listener);
        this.mapActivity.getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void release() {
        this.controller = null;
        this.mapActivity = null;
    }

    @Override
    public final void refresh() {
        updateVisibility();
        // listener is never assigned in this class, so it must already be set when refresh adds it
        // to the event bus; onStop later removes the same instance.
        ApplicationController.instance.getServiceRegistry().eventBus.addListener(this.listener);
        this.mapActivity.getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public final void onBackStackChanged() {
        updateVisibility();
    }

    /**
     * The sync state is read but does not affect the result. While controller is set, the button
     * is always made invisible, whatever the back stack or selection holds. After release has
     * cleared controller, the call changes nothing.
     */
    public final void updateVisibility() {
        MapLayerHelper mapLayerHelper = ApplicationController.instance.getServiceRegistry().syncState;
        if (this.controller != null) {
            ControlPanel.setVisible(this, false);
        }
    }
}
