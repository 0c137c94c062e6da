/*
 * Handles a choice in a selection dialog by opening a system battery screen: mode 0 opens the
 * battery saver settings, and every other mode asks the system to exempt this app from battery
 * optimizations. The owning tracking settings dialog supplies the activity used to start either
 * screen.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;

public final class BatteryOptimizationListener
		implements SelectionCallback {

	public BatteryOptimizationListener(TrackingSettingsDialog fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction result) {
		switch (mode) {
			// case battery saver
			case 0: {
				Intent intent = new Intent();
				int requestCode;

				requestCode = TrackingSettingsDialog.NO_REQUEST_CODE;
				intent.setAction(
						Settings.ACTION_BATTERY_SAVER_SETTINGS);
				fragment.getActivity().startActivity(intent);
				break;
			}
			// case battery optimization
			default: {
				int requestCode;

				requestCode = TrackingSettingsDialog.NO_REQUEST_CODE;
				Intent intent = new Intent(
						Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				// The request targets this app through a package: URI built from the activity's
				// package name.
				intent.setData(Uri.parse(
						"package:" + fragment.getActivity().getPackageName()));
				fragment.getActivity().startActivity(intent);
				break;
			}
		}
	}

	public final int mode;
	public final TrackingSettingsDialog fragment;
}
