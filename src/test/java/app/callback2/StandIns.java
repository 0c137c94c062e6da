package app.callback2;

import stubs.server.StandInServer;

/** Starts the stand-in servers once for the tests that reach them (ports 80 and 443, as the app's hosts use). */
public final class StandIns {

  private static StandInServer server;

  private StandIns() {}

  public static synchronized void start() throws Exception {
    if (server == null) {
      try {
        server = StandInServer.start(80, 443, "target/stubs/server.p12");
      } catch (java.net.BindException alreadyRunning) {
        // started by a test loaded outside Robolectric's sandbox, in this same JVM
      }
    }
  }
}
