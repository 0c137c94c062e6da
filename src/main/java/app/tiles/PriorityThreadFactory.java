/*
 * Creates plain threads for the given runnable, each set to the highest thread priority and
 * returned unstarted.
 */
package app.tiles;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {

  public PriorityThreadFactory() {
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r);
    thread.setPriority(Thread.MAX_PRIORITY);
    return thread;
  }
}
