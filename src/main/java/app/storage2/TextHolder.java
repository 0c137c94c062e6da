/*
 * Wraps one mutable string in an object whose value can be changed.
 */
package app.storage2;

public final class TextHolder {
	public String value;
}
