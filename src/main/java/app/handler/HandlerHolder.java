/*
 * Coroutine context element keyed as CoroutineExceptionHandler.Key, whose one declared field is
 * volatile and starts out pointing at the holder itself.
 */
package app.handler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class HandlerHolder extends AbstractCoroutineContextElement {
  public HandlerHolder() {
    super(CoroutineExceptionHandler.Key);
  }
  
  private volatile Object _preHandler = this;
}
