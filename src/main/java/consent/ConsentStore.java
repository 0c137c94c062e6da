package consent;

import app.bratevel.LoginEmailDialog;

/**
 * What to do once the user has accepted the privacy policy in a PrivacyConsentDialog (code 6: an
 * e-mail registration was waiting for it): the registration is tried again with the server and
 * mode it was started with.
 */
public final class ConsentStore implements Runnable {
    public final LoginEmailDialog dialog;
    public final String loginServer;
    public final boolean register;
    public final int code;

    public ConsentStore(LoginEmailDialog dialog, String loginServer, boolean register, int code) {
        this.dialog = dialog;
        this.loginServer = loginServer;
        this.register = register;
        this.code = code;
    }

    /** The privacy policy was accepted. */
    @Override
    public void run() {
        if (dialog.isAdded()) {
            dialog.attemptLogin(loginServer, register);
        }
    }
}
