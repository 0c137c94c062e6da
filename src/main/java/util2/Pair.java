package util2;

import java.io.Serializable;
import java.util.Objects;

public final class Pair implements Serializable {

	public 		final  		Object 	first;
	public 		final 		Object 	second;

	/**
	 * Two objects.
	 * @param f first object
	 * @param s second object
	 */
	public Pair(Object f, Object s) { super(); first = f; second = s;
	}

	/**
	 * Equals override.
	 * @param other object
	 * @return boolean
	 */
	@Override	public final 	boolean equals(Object other) {
		// Elements are compared in position, so (a, b) and (b, a) are equal only if their matching
		// elements are equal; null elements count as equal.
		if (this == other) { return true; } if (!(other instanceof Pair)) { return false; }
		Pair that = (Pair) other; Object a = that.first; Object b = this.first;
		if (!Objects.equals(b, a)) { return false; } b = this.second; a = that.second;
		if (!Objects.equals(b, a)) { return false; } return true;
	}

	/**
	 * Hash code override.
	 * @return hash code as int
	 */
	@Override  	public final 	int 	hashCode() {
		// Null elements hash as 0; the result is 31 * hash(first) + hash(second).
		int result = (first == null ? 0 : first.hashCode()); result = result*31 + (second == null ? 0 : second.hashCode());
		return result;
	}

	/**
	 * Pair to string.
	 * @return string
	 */
	@Override 	public final 	String 	toString() { return "(" + this.first + ", " + this.second + ")"; }
}
