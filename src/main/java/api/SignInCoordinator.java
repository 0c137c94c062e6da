package api;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.logging.Logger;

import java.util.Set;

/**
 * Play services' sign-in step of a client connection: the sign-in client, the scopes asked for,
 * and the connection callbacks (apiManager) that get the account accessor or the failure.
 */
public final class SignInCoordinator {
    public static final Logger logger = new Logger("SignInCoordinator");

    public final Set scopes;
    public final com.android.billingclient.api.c_2 apiManager;
    public final Api.Client signInClient;

    public SignInCoordinator(Set scopes, com.android.billingclient.api.c_2 apiManager, Api.Client signInClient) {
        this.scopes = scopes;
        this.apiManager = apiManager;
        this.signInClient = signInClient;
    }
}
