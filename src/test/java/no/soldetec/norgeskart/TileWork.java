package no.soldetec.norgeskart;

import app.tiles.TileLoadRunnable;
import app.tiles.TileLoader;
import java.util.Queue;

/**
 * The tile loader is one per JVM: after a test that showed the map, its queued loads are dropped and
 * the running ones finished, so that no loader thread reaches into the next test's application.
 */
public final class TileWork {

  private TileWork() {}

  public static void settle() throws InterruptedException {
    TileLoader loader = TileLoader.getInstance();
    for (int i = 0; i < 200; i++) {
      drop(loader, loader.diskQueue);
      drop(loader, loader.pendingLoadQueue);
      drop(loader, loader.primaryQueue);
      drop(loader, loader.secondaryQueue);
      drop(loader, loader.tertiaryQueue);
      if (loader.pendingRequests.isEmpty()) {
        return;
      }
      Thread.sleep(50);
    }
  }

  private static void drop(TileLoader loader, Queue<Runnable> queue) {
    for (Runnable task; (task = queue.poll()) != null; ) {
      if (task instanceof TileLoadRunnable) {
        loader.removeRequest(((TileLoadRunnable) task).request);
      }
    }
  }
}
