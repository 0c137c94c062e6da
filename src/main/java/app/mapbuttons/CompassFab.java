/*
 * Floating compass button that is visible only in rotation mode 4 and draws its image turned by
 * the negated compassSensor rotation. onModeChanged fades it out when leaving mode 4 and in when
 * entering it, then redraws. refresh hides it while hidden is set. compassSensor must be set
 * before drawing, and release clears it.
 */
package app.mapbuttons;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import app.map2.ButtonLifecycle;
import map.orientation.CompassController;
import map.orientation.RotationModeListener;

/***********************************************************
 * Compass button, drawn rotated against the map rotation.
 ***********************************************************
 */
public final class CompassFab extends BaseActionButton implements ButtonLifecycle, RotationModeListener {

	public CompassController compassSensor;
	public int state;
	public boolean hidden;

	public CompassFab(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void release() {
		compassSensor = null;
	}

	@Override
	public void refresh() {

		// Visible
		if (hidden) {
			setVisibility(View.GONE);
		} else {
			// With hidden cleared, visibility is restored only in mode 4.
			if (state == 4) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onModeChanged(int mode, boolean invalidateLocationMarker) {

		// Mode has changed
		if (state != mode) {

			// Fade out when leaving mode 4
			if (state == 4) {
				animate().alpha(0.0f).setDuration(300).setListener(new androidx.appcompat.widget.MapButtonAnimatorListener(this, 14));
			} else {
				if (mode == 4) {

					// Entering mode 4 (fade in)
					setAlpha(0.0f);
					setVisibility(View.VISIBLE);
					animate().alpha(1.0f).setDuration(300).setListener(null);
				}
			}
			state = mode;
		}
		invalidate();
	}

	@Override
	public void drawImage(Canvas c) {
		c.save();
		// save and restore keep this rotation from affecting later drawing on the canvas.
		c.rotate(-compassSensor.getRotation(), calculateCenterX(), calculateCenterY());
		super.drawImage(c);
		c.restore();
	}
}
