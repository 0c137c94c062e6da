/*
 * Square outlined map button that is visible only while the TrackManager shows its cards and has a
 * pending point. It joins the ControlPanel in its constructor and sets its visibility at once,
 * listens to the session from refresh() until onStop(), and recomputes visibility on each track
 * state change. release() clears the session and panel references.
 */
package app.ui.mapbuttons;

import android.widget.RelativeLayout;

import app.track.TrackManager;
import app.map2.ButtonLifecycle;
import app.map2.ClickAction;
import app.map2.ControlPanel;
import db.MessageListener;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;
import w7.DisplayUtils;

public final class MoveModeButton extends MaterialButton implements ButtonLifecycle, MessageListener {
    public final MapView mapView;
    public TrackManager session;
    public ControlPanel visibilityHelper;

    public MoveModeButton(MapActivity activity, ControlPanel helper, TrackManager session) {
        // Wrapping the activity in the app theme lets the squareOutlinedAttr style attribute
        // resolve against it.
        super(new ContextThemeWrapper(activity, R.style.AppTheme), null, R.attr.squareOutlinedAttr);
        this.mapView = activity.mapView;
        this.session = session;
        this.visibilityHelper = helper;
        setIcon(getResources().getDrawable(R.drawable.ic_cursor_move_18dp));
        // The size is a 40 dp square with 4 dp top and bottom margins, and the int casts drop any
        // pixel fraction.
        int sizePixels = (int) DisplayUtils.dpToPx(40f, activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizePixels, sizePixels);
        int marginPixels = (int) DisplayUtils.dpToPx(4f, activity);
        layoutParams.setMargins(0, marginPixels, 0, marginPixels);
        setLayoutParams(layoutParams);
        // Clicks go to a ClickAction that holds this button.
        setOnClickListener(new ClickAction(this));
        helper.addChild(this);

        // Sets the starting visibility before any track state change arrives.
        refreshMoveButton();
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {
        // Undoes the registration made in refresh(), which must have run first.
        this.session.removeListener(this);
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void release() {
        this.session = null;
        this.visibilityHelper = null;
    }

    @Override
    public final void refresh() {
        this.session.addListener(this);
    }

    @Override
    public final void onTrackStateChanged() {
        refreshMoveButton();
    }

    public final void refreshMoveButton() {
        TrackManager currentSession = this.session;
        // A null session, as after release(), hides the button the same way as hidden cards.
        if (currentSession != null && currentSession.cardsVisible) {
            // With cards shown, the pending point alone decides: present shows the button, absent
            // hides it.
            if (currentSession.pendingPoint != null) {
                ControlPanel controlPanel = this.visibilityHelper;
                controlPanel.getClass();
                ControlPanel.setVisible(this, true);
            } else {
                ControlPanel controlPanel2 = this.visibilityHelper;
                controlPanel2.getClass();
                ControlPanel.setVisible(this, false);
            }
        } else {
            ControlPanel controlPanel3 = this.visibilityHelper;
            controlPanel3.getClass();
            ControlPanel.setVisible(this, false);
        }
    }
}
