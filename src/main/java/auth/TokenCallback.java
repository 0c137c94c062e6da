package auth;

import android.os.Handler;
import android.os.Looper;

import no.soldetec.utilities.subscriptions.google.SignInHelper;

/**
 * Takes the result of a session-token exchange back to the sign-in helper, on the main thread.
 * silent is the flag the exchange was started with.
 */
public final class TokenCallback {
    public final SignInHelper helper;
    public final boolean silent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TokenCallback(SignInHelper helper, boolean silent) {
        this.helper = helper;
        this.silent = silent;
    }

    public void onToken(final String token) {
        mainHandler.post(() -> helper.onSessionTokenObtained(token, silent));
    }

    public void onFailure() {
        mainHandler.post(() -> helper.onSessionTokenFailure(silent));
    }
}
