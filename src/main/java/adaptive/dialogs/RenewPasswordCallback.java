/*
 * Continues the import after a password renewal: a renewed password starts it, while cancelling
 * closes the import dialog and then shows the no-session error message.
 */
package adaptive.dialogs;

import no.soldetec.norgeskart.R;

import app.dravetra.GeoFileUtils;
import app.dialog.PasswordRenewCallback;

public final class RenewPasswordCallback implements PasswordRenewCallback {
	public final ImportDigthemeFragment fragment;

	public RenewPasswordCallback(ImportDigthemeFragment f) {
		this.fragment = f;
	}

	@Override
	public void onCancelled() {
		this.fragment.dismiss();
		GeoFileUtils.showResourceDialog(this.fragment.getActivity(), R.string.no_session_error_msg);
	}

	@Override
	public void onRenewed() {
		this.fragment.startImport();
	}
}
