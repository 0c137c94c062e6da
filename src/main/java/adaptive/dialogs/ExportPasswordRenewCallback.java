/*
 * Handles the renew-password dialog after a failed login during export: a renewal clicks the
 * export button, which runs login and export again, and a cancel dismisses the export dialog and
 * shows a no-session message.
 */
package adaptive.dialogs;

import no.soldetec.norgeskart.R;

import app.dialog.PasswordRenewCallback;
import app.dravetra.GeoFileUtils;

public final class ExportPasswordRenewCallback implements PasswordRenewCallback {
	public final ExportDigthemeDialog dialog;

	@Override
	public final void onRenewed() {
		// Log in again with the renewed credentials
		dialog.exportButton.performClick();
	}

	@Override
	public final void onCancelled() {
		dialog.dismiss();
		GeoFileUtils.showResourceDialog(dialog.getActivity(), R.string.no_session_error_msg);
	}

	public ExportPasswordRenewCallback(ExportDigthemeDialog dialog) {
		this.dialog = dialog;
	}
}
