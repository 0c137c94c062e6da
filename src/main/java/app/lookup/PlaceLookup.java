package app.lookup;

import android.app.Activity;

import app.callback2.CallbackDispatcher;
import app.category.UiTaskRunnable;
import app.map3.LocationInfoFragment;

/**
 * Looks up the terrain height and the nearest place name of the point shown by a location-info
 * dialog. It runs on the dialog's height thread, and the result is shown on the UI thread by
 * UiTaskRunnable kind 3. skipAltitude is set for the own position, whose altitude comes from the
 * GPS fix and is already shown.
 */
public final class PlaceLookup implements Runnable {
    public final LocationInfoFragment fragment;
    public final boolean skipAltitude;

    public PlaceLookup(LocationInfoFragment fragment, boolean skipAltitude) {
        this.fragment = fragment;
        this.skipAltitude = skipAltitude;
    }

    @Override
    public final void run() {
        // The same lookup as the crosshair bar: a 100 m radius and at most four names.
        CallbackDispatcher data = new CallbackDispatcher(2).fetchCrosshairInfo(fragment.geoPoint, false, false, 100, 4);
        Activity activity = fragment.getActivity();
        // The dialog may have been closed while the lookup ran.
        if (activity != null) {
            activity.runOnUiThread(new UiTaskRunnable(3, this, data));
        }
    }
}
