/*
 * Lets the owner of RenewPasswordDialog learn whether sign-in succeeded or was cancelled.
 */
package app.dialog;

public interface PasswordRenewCallback {
  void onCancelled();

  void onRenewed();
}
