package app.dialog;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import app.dravetra.GeoFileUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.HtmlActivity;
import compat.ColorHelper;
import app.selection.AlertDialogBuilder;

/**
 * Mode 0 opens the about-tracking page and mode 1 calls dismiss. Any other mode, the default from the
 * one-argument constructor, checks notifications before saving the tracking settings.
 */
public final class PermissionDialogListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		Intent localIntent;

		switch (mode) {
			// case content
			case 0:
				localIntent = new Intent(fragment.getContext(), HtmlActivity.class);
				localIntent.putExtra("html",
						GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.about_tracking));
				fragment.requireActivity().startActivity(localIntent);
				break;
			// case close
			case 1:
				fragment.dismiss();
				break;
			// case notification permission
			default:
				// POST_NOTIFICATIONS is a runtime permission only from API 33.
				if (Build.VERSION.SDK_INT >= 33) {
					NotificationManager nm = (NotificationManager) fragment.getActivity()
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Declare the default message for the notification dialog
					int textResource = R.string.notifications_msg;

					// Check if the notification permission is granted
					if (ColorHelper.checkSelfPermission(
							ApplicationController.instance.getApplicationContext(),
							Manifest.permission.POST_NOTIFICATIONS)
							== PackageManager.PERMISSION_GRANTED) {
						// User granted permission
						ApplicationController.instance.preferences.edit().putBoolean(
								"showNotificationRationale",
								false).apply();
					}

					// If the notifications are not enabled, then request them
					if (!nm.areNotificationsEnabled()) {
						// Defaults to true, so the first time the custom dialog appears even when
						// the system has no rationale to show.
						boolean hasAcceptedPermissionRequest = ApplicationController.instance.preferences
								.getBoolean("showNotificationRationale", true);

						// Without a rationale to show and with the flag cleared, just
						//  save the settings. Otherwise show the notification dialog.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.POST_NOTIFICATIONS)
								&& !hasAcceptedPermissionRequest) {
							// With notifications off and no dialog to show, the settings are saved
							// and dismiss called, the same as when notifications are enabled.
							TrackingSettingsDialog.saveTrackingSettings(fragment);
							fragment.dismiss();
						} else {
							// Cleared before showing, so later the dialog only appears again when
							// the system reports a rationale.
							ApplicationController.instance.preferences.edit().putBoolean(
									"showNotificationRationale",
									false).apply();
							AlertDialogBuilder builder =
									new AlertDialogBuilder(fragment.requireActivity());
							builder.title(R.string.notifications_title);
							builder.content(textResource);
							builder.negativeText(R.string.no_thanks);
							builder.negativeColor(Color.BLACK);
							builder.positiveText(R.string.ok);

							builder.cancelable = true;
							builder.autoDismiss = true;
							builder.positiveCallback = new com.google.android.material.bottomappbar.b_2(this, 23);
							builder.negativeCallback = new com.google.android.material.navigation.j_2(this, 18);
							builder.show();
						}
					} else {
						TrackingSettingsDialog.saveTrackingSettings(fragment);
						fragment.dismiss();
					}

					// Below API 33 just save the settings.
				} else {
					TrackingSettingsDialog.saveTrackingSettings(fragment);
					fragment.dismiss();
				}
				break;
		}
	}

	public PermissionDialogListener(TrackingSettingsDialog fragment, int mode) {
		super();

		this.mode = mode;
		this.fragment = fragment;
	}

	public PermissionDialogListener(TrackingSettingsDialog fragment) {

		this(fragment, 2);
	}

	public int mode;
	public final TrackingSettingsDialog fragment;
}
