/*
 * Single-method callback that hands a LoginUtility.LoginResponse to its implementer.
 */
package garvetor;

import no.soldetec.data.source.adaptive.LoginUtility;

public interface LoginResultListener {
    public void onLoginResult(LoginUtility.LoginResponse result);
}
