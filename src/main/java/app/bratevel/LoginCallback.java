/*
 * Told by PasswordDialog and its listener whether a login failed or succeeded.
 */
package app.bratevel;

public interface LoginCallback {
    void onLoginFailed();
    void onLoginSucceeded();
}
