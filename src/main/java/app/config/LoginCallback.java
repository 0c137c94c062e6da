/*
 * Completion hook that receives the response of a finished login attempt.
 */
package app.config;

import no.soldetec.data.source.adaptive.LoginUtility;

public interface LoginCallback {
    void onLoginResult(LoginUtility.LoginResponse loginResponse);
}
