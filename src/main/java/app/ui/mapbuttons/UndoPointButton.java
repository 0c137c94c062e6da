/*
 * Square outlined map button that is shown only while the track cards are visible and the session
 * holds at least one point. Each time visibility is recomputed, its icon is switched by whether a
 * point is pending. Like the other map buttons, it joins the ControlPanel in its constructor,
 * evaluates its state at once, listens to the TrackManager from refresh() until onStop(), and
 * drops its references in release().
 */
package app.ui.mapbuttons;

import android.content.Context;
import android.widget.RelativeLayout;

import app.track.TrackManager;
import app.map2.ButtonLifecycle;
import app.map2.ClickAction;
import app.map2.ControlPanel;
import db.MessageListener;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;

import no.soldetec.norgeskart.R;
import w7.DisplayUtils;

public final class UndoPointButton extends MaterialButton implements ButtonLifecycle, MessageListener {
    public TrackManager session;
    public ControlPanel visibilityHelper;

    public UndoPointButton(Context context, ControlPanel helper, TrackManager session) {
        super(new ContextThemeWrapper(context, R.style.AppTheme), null, R.attr.squareOutlinedAttr);
        this.session = session;
        this.visibilityHelper = helper;
        // Starts with the backspace icon, the same one used when no point is pending.
        setIcon(getResources().getDrawable(R.drawable.ic_backspace_outline_18dp));
        int sizePixels = (int) DisplayUtils.dpToPx(40f, context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizePixels, sizePixels);
        int marginPixels = (int) DisplayUtils.dpToPx(4f, context);
        layoutParams.setMargins(0, marginPixels, 0, marginPixels);
        setLayoutParams(layoutParams);

        setOnClickListener(new ClickAction(this));
        helper.addChild(this);

        // This sets visibility and icon right away, so the session must be non-null here.
        refreshUndoButton();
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
        this.session = null;
        this.visibilityHelper = null;
    }

    @Override
    public final void refresh() {
        this.session.addListener(this);
    }

    @Override
    public final void onTrackStateChanged() {
        refreshUndoButton();
    }

    // Shows a delete icon while a point is pending, otherwise a backspace icon
    public final void refreshUndoButton() {
        TrackManager currentSession = this.session;
        // When the cards are hidden, the icon is left as it was and the button is hidden.
        if (!currentSession.cardsVisible) {
            ControlPanel controlPanel = this.visibilityHelper;
            controlPanel.getClass();
            ControlPanel.setVisible(this, false);
        } else {
            // The icon changes only on the path that shows the button; for example, 2 points with
            // one pending shows the delete icon.
            if (currentSession.points.size() > 0) {
                if (this.session.pendingPoint != null) {
                    setIcon(getResources().getDrawable(R.drawable.ic_delete_outline_18dp));
                } else {
                    setIcon(getResources().getDrawable(R.drawable.ic_backspace_outline_18dp));
                }
                ControlPanel controlPanel2 = this.visibilityHelper;
                controlPanel2.getClass();
                ControlPanel.setVisible(this, true);
                return;
            }
            // With no points, the button is hidden whether or not a point is pending.
            ControlPanel controlPanel3 = this.visibilityHelper;
            controlPanel3.getClass();
            ControlPanel.setVisible(this, false);
        }
    }
}
