/*
 * Floating action button that is shown only when the TrackManager's cards are visible, it holds at
 * least one point and no point is pending. Its collaborators are public fields assigned after
 * construction. refreshStartButton reads session and visibilityHelper without null checks, so both
 * must be set before refresh() or any state change, and release() clears all four.
 */
package app.ui.mapbuttons;

import android.content.Context;

import app.track.TrackManager;
import registration.RegistrationsModel;
import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;
import db.MessageListener;

import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

public final class TrackActionButton extends BaseActionButton implements ButtonLifecycle, MessageListener {
    public TrackManager session;
    public ControlPanel visibilityHelper;
    /**
     * activity and selectionTool are not read in this class; release() only clears them.
     */
    public MapActivity activity;
    public RegistrationsModel selectionTool;

    public TrackActionButton(Context context) {
        super(context);
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {
        // Removes the listener added in refresh().
        this.session.removeListener(this);
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void release() {
        this.activity = null;
        this.session = null;
        this.selectionTool = null;
        this.visibilityHelper = null;
    }

    @Override
    public final void refresh() {
        this.session.addListener(this);
    }

    @Override
    public final void onTrackStateChanged() {
        refreshStartButton();
    }

    public final void refreshStartButton() {
        TrackManager currentSession = this.session;
        // Hidden cards return early, before the point list is read.
        if (!currentSession.cardsVisible) {
            ControlPanel controlPanel = this.visibilityHelper;
            controlPanel.getClass();
            ControlPanel.setVisible(this, false);
            return;
        }
        // For example, three points with none pending shows the button, and three points with one
        // pending hides it.
        if (currentSession.points.size() > 0 && this.session.pendingPoint == null) {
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
