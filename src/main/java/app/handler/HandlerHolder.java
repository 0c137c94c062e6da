package app.handler;

import base.HandlerBase;

public final class HandlerHolder extends HandlerBase {
  
  /**
   * Starts as this holder; volatile makes reassignments visible across threads.
   */
  private volatile Object _preHandler = this;
}
