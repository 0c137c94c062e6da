package auth2;

public interface SignInConnection extends p4.c_2 {
  void onSignIn(r5.c_2 callbacks);
  void onConnected();
}
