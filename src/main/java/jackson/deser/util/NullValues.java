/*
 * Lets Jackson null-value lookups run inside methods that declare no checked exceptions.
 */
package jackson.deser.util;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.NullValueProvider;

/**
 * Calls {@link NullValueProvider#getNullValue} without declaring its checked exception.
 */
public abstract class NullValues {
  public static Object resolveNullValue(NullValueProvider puller, DeserializationContext ctx) {
    try {
      return puller.getNullValue(ctx);
    } catch (final Throwable $ex) {
      throw rethrow($ex);
    }
  }

  /**
   * The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
   * return type only lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable ex)
      throws T {
    throw (T) ex;
  }
}
