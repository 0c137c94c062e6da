/*
 * Declares one operation that combines two untyped objects into one result.
 */
package functional;

public interface BinaryFunction {
  public Object combine(Object left, Object right);
}
