/*
 * Click handler for a RecordFab that picks which of two floating-menu items to show from the
 * recording state of the recorder's current track, then toggles the menu. Only the RecordFab
 * passed to the constructor is kept; the other constructor arguments are not stored.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.mapbuttons.RecordFab;
import app.track.BaseTrack;
import app.callback2.TrackerModel;

import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

public final class MapMenuToggleListener implements View.OnClickListener {
    public final Object owner;

    public Object tag;

    public MapMenuToggleListener(RecordFab owner, KeyEvent.Callback callback, TrackerModel trackerModel) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RecordFab action = (RecordFab) this.owner;
        final int defaultState = RecordFab.DEFAULT_STATE;

        action.getClass();

        ApplicationController.instance.getServiceRegistry().trackService.getClass();
        BaseTrack track = action.recorder.currentTrack;
        int state;
        // With no current track the state falls back to 1, which is treated like any state other
        // than 2.
        if (track != null) {
            state = track.recordingState;
        } else {
            state = 1;
        }

        // Show the menu item that matches the current track state
        FloatingActionMenu menu = action.menu;
        // State 2 shows item 1 and hides item 0; every other state, including the no-track
        // default, shows item 0.
        if (state == 2) {
            menu.hideItem(0);
            menu.showItem(1);
        } else {
            menu.hideItem(1);
            menu.showItem(0);
        }
        menu.toggle();
    }
}
