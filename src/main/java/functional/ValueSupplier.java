/*
 * Declares one operation that yields an untyped object from no input.
 */
package functional;

public interface ValueSupplier {
  public Object get();
}
