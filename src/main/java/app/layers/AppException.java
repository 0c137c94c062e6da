/*
 * Abstract checked exception with no members of its own, so only subclasses can be created.
 */
package app.layers;

public abstract class AppException extends Exception {
}
