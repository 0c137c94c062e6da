/*
 * Floating button for the current track recording, coloured orange when recordingState is 3 and
 * red otherwise. It shows only while a current track exists and neither hidden nor suspended is
 * set. The two bus handlers set these flags from pause and map-toggle events, and tracker changes
 * also call updateButton. onActionSelected maps menu positions to pause/resume, stop, or a
 * confirmed discard. recorder must be assigned before refresh and onStop, and release nulls
 * recorder and mapActivity.
 */
package app.mapbuttons;

import android.content.Context;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

import app.callback2.TrackerModel;
import app.map2.ButtonLifecycle;
import app.selection.AlertDialogBuilder;
import com.squareup.otto.Subscribe;
import app.track.BaseTrack;

/**
 * Button to pause/resume, stop or discard the current track recording.
 */
public final class RecordFab extends BaseActionButton implements ButtonLifecycle, db.MessageListener, ActionSelectListener {
	
	/**
	 * Toggles between the paused and the recording look. A paused track (recordingState 3) is resumed.
	 * Any other value, or no current track, pauses.
	 */
	public static final int DEFAULT_STATE = 0;
	public MapActivity mapActivity;
	public boolean hidden;
	public boolean suspended;
	public TrackerModel recorder;
	public FloatingActionMenu menu;
	
	public RecordFab(Context context) {
		super(context);
	}
	
	@Override
	public void onStart() {
		// Paired with unregister in onStop, so bus events only arrive between onStart and onStop.
		ApplicationController.Companion.register(this);
	}
	
	@Override
	public void onStop() {
		recorder.listeners.remove(this);
		ApplicationController.Companion.unregister(this);
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void release() {
		mapActivity = null;
		recorder = null;
	}
	
	@Override
	public void refresh() {
		// Registers for onTrackingChanged callbacks; onStop removes this registration.
		recorder.listeners.add(this);
		updateButton();
		updateButton();
	}
	
	@Subscribe
	public void getMessage(MapToggleEvent event) {
		suspended = event.expanded;
		updateButton();
	}
	
	@Subscribe
	public void getMessage(PauseEvent event) {
		hidden = event.paused;
		updateButton();
	}
	
	@Override
	public void onTrackingChanged() {
		updateButton();
	}
	
	@Override
	public void onActionSelected(int position) {
		switch (position) {
			// Positions 0 and 1 run the same pause/resume toggle.
			case 0:
			case 1:
				// Toggle between pausing and resuming the recording
				BaseTrack trackGeometry = recorder.currentTrack;
				if (trackGeometry != null && trackGeometry.recordingState == 3) {
					recorder.resumeRecording();
				} else {
					recorder.pauseRecording();
				}
				break;
			case 2:
				// Stop recording
				final BaseTrack trackGeometry2 =
						recorder.currentTrack;
				// Position 2 requires a current track. With fewer than 2 points, only a warning is
				// shown and recording continues.
				if (trackGeometry2.getPointCount() < 2) {
					AlertDialogBuilder messageDialog = new AlertDialogBuilder(mapActivity);
					messageDialog.setMessage(R.string.no_points_recorded_warning);
					messageDialog.setPositiveButton(R.string.ok);
					messageDialog.show();
				} else {
					// Only save the current track if it
					// contains 2 or more points
					recorder.stopRecording(mapActivity, true, false);
				}
				break;
			case 3:
				// Discard current tracking
				AlertDialogBuilder confirm = new AlertDialogBuilder(mapActivity);
				confirm.setMessage(R.string.do_you_want_to_delete_track);
				// The dialog cannot be dismissed by back or an outside touch, so the user must
				// choose a button. onPositive holds the discard handler.
				confirm.cancelable = false;
				confirm.canceledOnTouchOutside = false;
				confirm.setPositiveButton(R.string.ok);
				confirm.setNegativeButton(R.string.cancel);
				confirm.onPositive = new com.google.android.material.navigation.j_2(this, 16);
				confirm.show();
				break;
		}
	}
	
	public void updateButton() {
		if (!hidden
				&& !suspended
				&& recorder.currentTrack != null) {
			// recordingState 3 gives the orange colours. Any other value gives red.
			if (recorder.currentTrack != null && recorder.currentTrack.recordingState == 3) {
				// Colours are read through mapActivity, so updateButton requires it to be set.
				setButtonColorPressed(mapActivity.getResources().getColor(R.color.md_orange_700));
				setButtonColor(mapActivity.getResources().getColor(R.color.md_orange_500));
			} else {
				setButtonColorPressed(mapActivity.getResources().getColor(R.color.md_red_700));
				setButtonColor(mapActivity.getResources().getColor(R.color.md_red_500));
			}
			showButton();
		} else {
			// Hide the button
			hideButton();
		}
	}
	
}
