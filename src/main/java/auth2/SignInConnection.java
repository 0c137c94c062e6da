/*
 * Api client that can also receive sign-in callbacks and a connected notice.
 */
package auth2;

public interface SignInConnection extends com.google.android.gms.common.api.Api.Client {
  void onSignIn(com.google.android.gms.signin.internal.zae callbacks);
  void onConnected();
}
