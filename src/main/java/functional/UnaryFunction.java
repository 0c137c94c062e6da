/*
 * Declares one operation that maps a single untyped object to a result.
 */
package functional;

public interface UnaryFunction {
  public Object apply(Object param);
}
