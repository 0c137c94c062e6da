package garvetor;

import app.bratevel.ChangePasswordDialog;
import no.soldetec.data.source.adaptive.LoginUtility;

/**
 * Callback that reports a successful password change once the new login has finished.
 */
public final class LoginCallback implements LoginResultListener {
		
	public final MultiActionTask owner;
	
	public LoginCallback (final MultiActionTask owner) {
		this.owner = owner;
	}
	
    @Override
    public final void onLoginResult(LoginUtility.LoginResponse loginResponse) {
		// Reports true whatever loginResponse holds, because the password change had already
		// succeeded before this login started.
		final PasswordChangeListener listener = (PasswordChangeListener) owner.selectedPoint;
		if (listener != null) {
			((ChangePasswordDialog) listener).onPasswordChanged (true);
		}
    }
}
