package stubs.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The device stand-in's entry point (no test): runs {@link DeviceSession} in Robolectric's sandbox. */
public final class Device {

  private Device() {}

  public static void main(String[] args) {
    Result result = new JUnitCore().run(DeviceSession.class);
    for (Failure failure : result.getFailures()) {
      System.out.println("! the session stopped: " + failure.getMessage());
      failure.getException().printStackTrace(System.out);
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
