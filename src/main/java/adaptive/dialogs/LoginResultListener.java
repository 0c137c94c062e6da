/*
 * Handles a login attempt made for the import dialog. On success it starts the import. A wrong
 * user name or password opens a password renewal dialog, whose RenewPasswordCallback then resumes
 * or abandons the import. Any other status shows the response message in a text dialog.
 */
package adaptive.dialogs;

import no.soldetec.data.source.adaptive.LoginUtility;

import app.dravetra.GeoFileUtils;
import app.config.LoginCallback;
import app.dialog.RenewPasswordDialog;

public final class LoginResultListener implements LoginCallback {
	public final ImportDigthemeFragment fragment;

	public LoginResultListener(ImportDigthemeFragment f) {
		this.fragment = f;
	}

	@Override
	public void onLoginResult(LoginUtility.LoginResponse result) {
		ImportDigthemeFragment f = this.fragment;
		f.getClass();
		LoginUtility.LoginResponse.LoginStatus status = result.status;
		if (status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
			f.startImport();
		} else {
			if (status == LoginUtility.LoginResponse.LoginStatus.INVALID_USER_NAME_OR_PASSWORD) {
				RenewPasswordCallback callback = new RenewPasswordCallback(f);
				RenewPasswordDialog dlg = new RenewPasswordDialog();
				dlg.callback = callback;
				dlg.show(f.getActivity().getSupportFragmentManager(), "RenewPasswordDialog");
			} else {
				GeoFileUtils.showTextDialog(f.getActivity(), result.message);
			}
		}
	}
}
