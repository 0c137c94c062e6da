package auth2;

public interface SignInConnection extends com.google.android.gms.common.api.Api.Client {
  void onSignIn(r5.c_2 callbacks);
  void onConnected();
}
