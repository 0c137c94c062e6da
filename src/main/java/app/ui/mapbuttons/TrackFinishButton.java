/*
 * Floating action button that is shown when the TrackManager's cards are visible and no point is
 * pending. Unlike the clear and action buttons, it ignores how many points exist. Visibility is
 * computed only inside onTrackStateChanged, so it changes only after refresh() has registered the
 * button and the session notifies.
 */
package app.ui.mapbuttons;

import android.content.Context;

import app.track.TrackManager;
import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;
import db.MessageListener;

import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

public final class TrackFinishButton extends BaseActionButton implements ButtonLifecycle, MessageListener {
    public TrackManager session;
    public ControlPanel visibilityHelper;
    /**
     * activity is not read in this class; release() only clears it.
     */
    public MapActivity activity;

    public TrackFinishButton(Context context) {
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
        this.activity = null;
        this.session = null;
        this.visibilityHelper = null;
    }

    @Override
    public final void refresh() {
        this.session.addListener(this);
    }

    @Override
    public final void onTrackStateChanged() {
        TrackManager currentSession = this.session;
        // For example, cards shown with 0 points and nothing pending still shows the button, while
        // a pending point hides it.
        if (currentSession.cardsVisible && currentSession.pendingPoint == null) {
            ControlPanel controlPanel = this.visibilityHelper;
            controlPanel.getClass();
            ControlPanel.setVisible(this, true);
        } else {
            ControlPanel controlPanel2 = this.visibilityHelper;
            controlPanel2.getClass();
            ControlPanel.setVisible(this, false);
        }
    }
}
