package app.callback2;

import stubs.server.StandInServer;

/** Starts the stand-in servers once for the tests that reach them (ports 80 and 443, as the app's hosts use). */
public final class StandIns {

  private static StandInServer server;

  private StandIns() {}

  public static synchronized void start() throws Exception {
    if (server == null) {
      jdkTlsFirst();
      try {
        server = StandInServer.start(80, 443, "target/stubs/server.p12");
      } catch (java.net.BindException alreadyRunning) {
        // started by a test loaded outside Robolectric's sandbox, in this same JVM
      }
    }
  }

  /**
   * The server's TLS (the JDK's) reads its signature schemes once, from the security providers then
   * installed; inside the sandbox Robolectric's Conscrypt is first and refuses some of the JDK's curves, so
   * the server's first handshake would fail. The schemes are read here with Conscrypt set aside.
   */
  private static void jdkTlsFirst() throws Exception {
    java.security.Provider[] providers = java.security.Security.getProviders();
    for (int i = 0; i < providers.length; i++) {
      if (providers[i].getName().equals("Conscrypt")) {
        java.security.Security.removeProvider("Conscrypt");
        try {
          Class.forName("sun.security.ssl.SSLSessionImpl");
        } finally {
          java.security.Security.insertProviderAt(providers[i], i + 1);
        }
        return;
      }
    }
  }
}
