package app.mapbuttons;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import anim.AnimatorUpdateCallback;
import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;
import app.callback2.MapStateListener;
import app.storage2.LivePointServiceDao;
import app.support.MultiPurposeHelper;
import export.TrackListCallback;
import garvetor.MultiActionTask;
import app.refresh.RefreshListener;
import tasks.InvalidateTask;

public final class LivePointsFab extends BaseActionButton implements ButtonLifecycle,
	TrackListCallback, MapStateListener, RefreshListener {

	public ControlPanel owner;
	public Handler refreshHandler;
	public ValueAnimator spinAnimator = null;
	public long refreshIntervalMs;
	public float rotationAngle = 0;
	public boolean isRefreshing;
	public boolean hasLiveService;
	public boolean paused;

	public LivePointsFab(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		// Stop listening to events from this class
		ApplicationController.instance
			.getServiceRegistry().refreshListeners.remove(this);

		// Drops pending refreshes and clears the handler, so the next scheduleRefresh can post a
		// fresh one.
		if (refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
			refreshHandler = null;
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void release() {
		owner = null;
	}

	@Override
	public void refresh() {

		// Fetch refresh interval from preferences and set n milliseconds value
		int rate = ApplicationController.instance.preferences.getInt("livePointUpdateRate", 3);

		// Live point refresh disabled
		if (rate == 0) {
			// -1 disables refreshing, because scheduleRefresh creates a handler only for a
			// positive interval. Rates outside 0–7 leave the previous interval, which starts at 0
			// and so is also disabled.
			refreshIntervalMs = -1L;
		}

		// Live point has 1 minute update interval
		if (rate == 1) refreshIntervalMs = 60000L;

		// Live point has 5 minutes update interval
		else if (rate == 2) refreshIntervalMs = 300000L;

		// Live point has 10 minutes update interval (default)
		else if (rate == 3) refreshIntervalMs = 600000L;

		// Live point has 20 minutes update interval
		else if (rate == 4) refreshIntervalMs = 1200000L;

		// Live point has 30 minutes update interval
		else if (rate == 5) refreshIntervalMs = 1800000L;

		// Live point has 45 minutes update interval
		else if (rate == 6) refreshIntervalMs = 2700000L;

		// Live point has 60 minutes update interval
		else if (rate == 7) refreshIntervalMs = 3600000L;

		// Listen to events from this class
		ApplicationController.instance.getServiceRegistry().refreshListeners.add(this);

		// Schedule refresh processing
		scheduleRefresh();
	}

	@Override
	public void onTracksLoaded(ArrayList<String> errorMessages) {

		// Detect any errors
		for (String message : errorMessages) {
			Toast.makeText(ApplicationController.instance.getApplicationContext(),
				getResources().getText(R.string.could_not_retrieve_points_from_service) + " " + message, Toast.LENGTH_LONG).show();
		}

		// Spin update completed
		isRefreshing = false;
		if (spinAnimator != null) {
			spinAnimator.end();
		}
	}

	// Make a spinning (rotating) view effect
	@Override
	public void drawImage(Canvas c) {
		// save/restore limits the rotation to this button's drawing.
		c.save();
		c.rotate(rotationAngle, calculateCenterX(), calculateCenterY());
		super.drawImage(c);
		c.restore();
	}

	// Activate and start spin animation
	public void startSpinner() {
		isRefreshing = true;
		if (spinAnimator != null) {
			// Cancels any running animator so only one drives rotationAngle.
			spinAnimator.cancel();
		}
		// Sweeps 0–359 degrees in 1000 ms and repeats forever: one turn per second until end() is
		// called.
		spinAnimator = ValueAnimator.ofFloat(0.0f, 359.0f);
		spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
		spinAnimator.addUpdateListener(new AnimatorUpdateCallback(this, 7));
		spinAnimator.setDuration(1000);
		spinAnimator.start();
	}

	// Schedule a regular refresh interval (uses a refresh handler)
	public void scheduleRefresh() {

		// Check if button is needed
		LivePointServiceDao services = (LivePointServiceDao) ApplicationController.instance.getServiceRegistry()
			.getDao("live_point_services");
		// Visible only when feature 8 is supported, the live_point_form table exists and at least
		// one service is configured.
		hasLiveService =
			MultiPurposeHelper.getSharedInstance().isSupported(8)
				&& ApplicationController.instance.getServiceRegistry().tableNames.contains("live_point_form")
				&& services.queryServices(null).size() > 0;

		// Updates button visibility based on detected live point service
		if (hasLiveService && !paused) {
			ControlPanel.setVisible(this, true);
		} else {
			ControlPanel.setVisible(this, false);
		}

		// Nothing more to do while paused
		if (paused) return;

		// Service registry has a live points service
		if (hasLiveService) {

			// Checks if refresh handler is not already initialized (and
			// refreshing is not disabled)
			if (refreshHandler == null && refreshIntervalMs > 0L) {

				// Initialize a new refresh handler
				refreshHandler = new Handler(Looper.getMainLooper());

				long lastRefreshTime = ApplicationController.instance.preferences.getLong
					("lastLivePointRefreshTime", 0);
				// Example: an interval of 600000 ms with the last refresh at time T gives the next
				// at T + 600000.
				long nextRefreshTaskTime = refreshIntervalMs + lastRefreshTime;

				// Refresh now if never refreshed or the interval has passed
				if (lastRefreshTime == 0 || nextRefreshTaskTime < System.currentTimeMillis()) {

					// Start rotation animation and fetch points
					if (!isRefreshing) {
						startSpinner();
						MultiActionTask task = new MultiActionTask
							(this);
						task.execute();
					}

					// Store the last refresh time
					long now = System.currentTimeMillis();
					// The time is stored when the fetch starts, not when it finishes, so a failed
					// fetch still waits a full interval. commit() writes synchronously.
					ApplicationController.instance.preferences.edit().putLong("lastLivePointRefreshTime", now).commit();
					nextRefreshTaskTime = now + refreshIntervalMs;
				}

				// Calculate the delay until the next refresh
				long delay = nextRefreshTaskTime - System
					.currentTimeMillis();

				// Schedule the next refresh
				refreshHandler.postDelayed(new InvalidateTask(this),
					delay);
			}
		} else if (refreshHandler != null) {

			// Remove pending refreshes
			refreshHandler.removeCallbacksAndMessages(null);
			// Clearing the handler lets it be recreated when a service appears again.
			refreshHandler = null;
		}
	}
}
