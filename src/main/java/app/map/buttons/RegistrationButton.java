/*
 * A map button that re-evaluates its visibility from three sources: fragment back-stack changes,
 * selection events on the map event bus (through its MapEventListener, kind 0) and track selection
 * in the track manager (through its SelectionListener, kind 0). refresh registers all three hooks
 * and onStop removes them, so each refresh needs a matching onStop. Both methods use mapActivity,
 * so they must run before release clears it.
 */
package app.map.buttons;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

import app.map.layers.MapLayerHelper;
import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;
import app.track.TrackManager;

public final class RegistrationButton extends BaseActionButton implements ButtonLifecycle, FragmentManager.OnBackStackChangedListener {
    public ControlPanel controller;

    public MapEventListener listener;
    public MapActivity mapActivity;
    public SelectionListener selectionListener;

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        ApplicationController.instance.getServiceRegistry().eventBus.removeListener(this.listener);
        // Removal uses the SelectionListener instance that refresh added, so that field must not
        // be replaced between the two calls.
        ApplicationController.instance.getServiceRegistry().trackManager.selectionListeners.remove(this.selectionListener);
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
        ApplicationController.instance.getServiceRegistry().eventBus.addListener(this.listener);
        TrackManager trackManager = ApplicationController.instance.getServiceRegistry().trackManager;
        SelectionListener selectionListener = this.selectionListener;
        trackManager.selectionListeners.add(selectionListener);
        // The listener is called once with the current track right after being added. With kind 0
        // this only recomputes visibility, so a null selectedTrack is harmless.
        selectionListener.onTrackSelected(trackManager.selectedTrack);
        this.mapActivity.getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public final void onBackStackChanged() {
        updateVisibility();
    }

    public RegistrationButton(Context context) {
        super(context);
    }

    public final void updateVisibility() {
        MapLayerHelper mapLayerHelper = ApplicationController.instance.getServiceRegistry().syncState;
        // mapActivity and controller are both dereferenced before the panel call, so this throws
        // if it runs after release.
        boolean registrationOpen = this.mapActivity.getCurrentFragment() instanceof RegistrationFragment;
        this.controller.getClass();
        // the button is always kept hidden
        ControlPanel.setVisible(this, false);
    }
}
