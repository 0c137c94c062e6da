/*
 * Handles the directions dialog's two buttons. Mode 0 closes the dialog. Any other mode reads the
 * chosen route options, stores them in preferences and starts a DirectionsLoader. The route runs
 * from the current location to the fragment's origin point, which is filled in here from the
 * selected POI, or else from the selected track's first location, when the dialog was opened
 * without one.
 */
package app.dialog;

import android.view.View;

import app.map.GeoPoint;
import app.markers.Poi;
import app.markers.PoiController;
import app.callback2.ApplicationModel;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import app.track.BaseTrack;
import app.track.TrackManager;
import util.CategoryUtil;

public final class DirectionsButtonListener implements View.OnClickListener {
	public int mode;
	public final DirectionsFragment fragment;

	/**
	 * The one-argument form gives mode 0, the cancel button.
	 */
	public DirectionsButtonListener(DirectionsFragment fragment) {
		this(fragment, 0);
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			// cancel
			case 0:
				fragment.dismiss();
				return;
			// request directions
			default: {
				ApplicationModel model = ApplicationController.instance.getModel();

				// The selected POI wins over the selected track; if neither exists the origin
				// stays null and the click does nothing.
				if (fragment.origin == null) {
					// Choose an appropiate point as origin
					PoiController controller = PoiController.getInstance();
					TrackManager tracker = ((MapActivity) fragment.getActivity()).module.trackManager;

					Poi lockedPoi = controller.selectedPoi;
					if (lockedPoi != null)
						fragment.origin = lockedPoi.locationInfo;
					else if (tracker != null) {
						BaseTrack selectedTrack = tracker.selectedTrack;
						if (selectedTrack != null)
							fragment.origin = selectedTrack.getFirstLocation();
					}
				}

				if (fragment.origin != null) {
					GeoPoint start = model.locationProvider.getCurrentPoint();
					GeoPoint end = fragment.origin;

					// Any checked button other than car or bicycle, including none checked, maps
					// to 3.
					int checkedId = fragment.transportTypeGroup.getCheckedRadioButtonId();
					int transportType;
					if (checkedId == R.id.motorcarButton) {
						transportType = 1;
					} else if (checkedId == R.id.bicycleButton) {
						transportType = 2;
					} else {
						transportType = 3;
					}
					// commit writes each preference synchronously on the UI thread, with one edit
					// per option.
					ApplicationController.instance.preferences.edit()
							.putInt("transportType", CategoryUtil.ordinal(transportType)).commit();

					// Type of bike
					int bikeType = CategoryUtil.values(4)[fragment.bikeTypeSpinner.getSelectedItemPosition()];
					ApplicationController.instance.preferences.edit()
							.putInt("bikeType", CategoryUtil.ordinal(bikeType)).commit();

					// Type of walking
					int footType;
					// Walking gives 1 and any other choice gives 2; the route type below follows
					// the same pattern, with shortest as 1.
					if (fragment.footTypeGroup.getCheckedRadioButtonId() == R.id.walkingButton) {
						footType = 1;
					} else {
						footType = 2;
					}
					ApplicationController.instance.preferences.edit()
							.putInt("footType", CategoryUtil.ordinal(footType)).commit();

					int routeType;
					if (fragment.routeTypeGroup.getCheckedRadioButtonId() == R.id.shortestButton) {
						routeType = 1;
					} else {
						routeType = 2;
					}
					ApplicationController.instance.preferences.edit()
							.putInt("routeType", CategoryUtil.ordinal(routeType)).commit();

					DirectionsLoader out = new DirectionsLoader(
							fragment, // DirectionsFragment
							start, // start
							end, // end
							transportType, //transportType
							bikeType,
							footType,
							routeType //routeType
							);

					// Kept on the fragment so its onPause can cancel the task and close the progress
					// dialog.
					fragment.directionsTask = out;
					out.execute();
				}
				return;
			}
		}
	}

	public DirectionsButtonListener(DirectionsFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	/**
	 * The second argument is ignored and the mode is always 1, the request button.
	 */
	public DirectionsButtonListener(DirectionsFragment fragment, Object unused) {
		this(fragment, 1);
	}
}
