package util2;

import java.io.Serializable;
import java.util.Objects;

/**
 * Throwable does not override equals, so two failures are usually equal only when they wrap the
 * same exception instance.
 */
public final class Failure implements Serializable {

	public Failure(Throwable exception) {
		super(); this.exception = exception;
	}

	public 	final 		Throwable exception;

	/**
	 * Equals override.
	 * @param other other object
	 * @return boolean
	 */
	@Override	public final 	boolean equals(Object other) {
		return other instanceof Failure && Objects.equals(this.exception, ((Failure) other).exception); }

	/**
	 * Hash code override.
	 * @return hash code as int
	 */
	@Override 	public final 	int hashCode() {
		return this.exception.hashCode(); }

	/**
	 * Failure to string.
	 * @return string
	 */
	@Override 	public final 	String 	toString() { return "Failure(" + this.exception + ")"; }
}
