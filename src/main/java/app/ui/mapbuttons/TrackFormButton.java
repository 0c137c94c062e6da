/*
 * Square filled map button that is shown while the track cards are visible, unless the current
 * track's label equals the table name of the app's track form. It joins the ControlPanel and sets
 * its visibility in the constructor, then follows TrackManager notifications between refresh() and
 * onStop(). The track form is fetched from the metadata manager on each refresh, so the comparison
 * uses whatever form is loaded at that moment.
 */
package app.ui.mapbuttons;

import android.content.Context;
import android.widget.RelativeLayout;

import app.track.TrackManager;
import app.track.BaseTrack;
import app.map2.ButtonLifecycle;
import app.map2.ClickAction;
import app.map2.ControlPanel;
import db.MessageListener;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapView;
import w7.DisplayUtils;

public final class TrackFormButton extends MaterialButton implements ButtonLifecycle, MessageListener {
    /**
     * mapView is not read in this class; release() only clears it.
     */
    public MapView mapView;
    public ControlPanel visibilityHelper;
    public TrackManager session;

    public TrackFormButton(Context context, ControlPanel helper, MapView mapView, TrackManager session) {
        // The theme wrapper lets squareFilledAttr resolve to the filled button style.
        super(new ContextThemeWrapper(context, R.style.AppTheme), null, R.attr.squareFilledAttr);
        this.mapView = mapView;
        this.session = session;
        this.visibilityHelper = helper;

        setIcon(getResources().getDrawable(R.drawable.ic_format_list_bulleted_circle_18dp));

        int sizePixels = (int) DisplayUtils.dpToPx(40f, context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizePixels, sizePixels);
        int marginPixels = (int) DisplayUtils.dpToPx(4f, context);
        layoutParams.setMargins(0, marginPixels, 0, marginPixels);
        setLayoutParams(layoutParams);

        // Clicks go to a ClickAction that holds this button.
        setOnClickListener(new ClickAction(this));
        helper.addChild(this);

        // This runs immediately, so the session passed in must not be null.
        refreshTrackButton();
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
        this.mapView = null;
        this.session = null;
        this.visibilityHelper = null;
    }

    @Override
    public final void refresh() {
        this.session.addListener(this);
    }

    @Override
    public final void onTrackStateChanged() {
        refreshTrackButton();
    }

    // Hidden while the current track already belongs to the track form
    public final void refreshTrackButton() {
        TrackManager session = this.session;
        // Hidden cards hide the button without any form lookup.
        if (session.cardsVisible) {
            Form trackForm = ApplicationController.instance.getServiceRegistry().metadataManager.getTrackForm();
            BaseTrack currentTrack = session.currentTrack;
            // A missing track or a missing form shows the button; only an exact, case-sensitive
            // match between the label and the table name hides it.
            if (currentTrack != null && trackForm != null && currentTrack.label.equals(trackForm.getTableName())) {
                ControlPanel controlPanel = this.visibilityHelper;
                controlPanel.getClass();
                ControlPanel.setVisible(this, false);
            } else {
                ControlPanel controlPanel2 = this.visibilityHelper;
                controlPanel2.getClass();
                ControlPanel.setVisible(this, true);
            }
        } else {
            ControlPanel controlPanel3 = this.visibilityHelper;
            controlPanel3.getClass();
            ControlPanel.setVisible(this, false);
        }
    }
}
