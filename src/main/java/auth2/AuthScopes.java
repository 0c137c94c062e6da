/*
 * Builds the CLIENT_SCOPES constant once, in a static initializer that runs when the class loads.
 */
package auth2;

import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes {
    public static final j4.b_2 CLIENT_SCOPES;

    static {
        CLIENT_SCOPES = new j4.b_2(5);
        new Scope("profile");
        new Scope("email");
    }
}
