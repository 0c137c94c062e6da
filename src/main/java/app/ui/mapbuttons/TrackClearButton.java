/*
 * Floating action button that is shown while the TrackManager's cards are visible and it holds at
 * least one point, whatever the pending point. It subscribes in refresh(), unsubscribes in
 * onStop(), and re-evaluates on every track state change. session and visibilityHelper are public
 * fields that must be set before any of these calls.
 */
package app.ui.mapbuttons;

import android.content.Context;

import app.track.TrackManager;
import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;
import db.MessageListener;

import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

public final class TrackClearButton extends BaseActionButton implements ButtonLifecycle, MessageListener {
    public TrackManager session;
    public ControlPanel visibilityHelper;

    public TrackClearButton(Context context) {
        super(context);
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {
        this.session.removeListener(this);
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void release() {
        // Calls that read session must not come after this.
        this.session = null;
        this.visibilityHelper = null;
    }

    @Override
    public final void refresh() {
        this.session.addListener(this);
    }

    @Override
    public final void onTrackStateChanged() {
        refreshClearButton();
    }

    public final void refreshClearButton() {
        TrackManager currentSession = this.session;
        // Cards hidden hides the button without looking at the points.
        if (!currentSession.cardsVisible) {
            ControlPanel controlPanel = this.visibilityHelper;
            controlPanel.getClass();
            ControlPanel.setVisible(this, false);
        } else if (currentSession.points.size() > 0) {
            ControlPanel controlPanel2 = this.visibilityHelper;
            controlPanel2.getClass();
            ControlPanel.setVisible(this, true);
        } else {
            ControlPanel controlPanel3 = this.visibilityHelper;
            controlPanel3.getClass();
            ControlPanel.setVisible(this, false);
        }
    }
}
