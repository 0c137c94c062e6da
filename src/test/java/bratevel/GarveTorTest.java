package bratevel;

import no.soldetec.norgeskart.TileWork;
import org.junit.After;

/**
 * What every GarveTor test leaves settled: first the map's tile loads, then the tasks the GarveTor screens
 * start (see {@link GarveTorLoginTest#settle()}).
 */
public abstract class GarveTorTest {

  @After
  public void settleTilesAndTasks() throws Exception {
    TileWork.settle();
    GarveTorLoginTest.settle();
  }
}
