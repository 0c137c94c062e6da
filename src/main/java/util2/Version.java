package util2;

import app.intrange.IntRange;
import app.support.MultiPurposeHelper;

/**
 * Represents a simplified Semantic Version.
 */
public final class Version implements Comparable {

	/**
	 * Built once during class initialization, after the MultiPurposeHelper construction above has
	 * run.
	 */
	public static final Version VERSION;

	public final 	int 	 code;

	static {
		new MultiPurposeHelper(12, 0);
		VERSION = new Version();
	}

	/**
	 * Builds the version code from its components.
	 */
	public Version() {
		// Each component must fit in 8 bits, or the shifted fields would overlap in code.
		int major = 1, minor = 9, patch = 10;
		if (!new IntRange(0, 0xFF, 1).includes(major) ||
				!new IntRange(0, 0xFF, 1).includes(minor) ||
                !new IntRange(0, 0xFF, 1).includes(patch)) {
			throw new IllegalArgumentException(("Version components are out of range: " + major + "." + minor + "." + patch).toString()); }
		// Packs major.minor.patch into one int, e.g. 1.9.10 gives 0x01090A = 65536 + 2304 + 10 =
		// 67850.
		this.code = (major << 16) | (minor << 8) | patch;
	}

	/**
	 * Compare fun.
	 * @param other version to compare with
	 * @return int
	 */
	@Override 	public final 	int 	compareTo(Object other) {
		// Subtraction cannot overflow because both codes are at most 0xFFFFFF.
		Version that = (Version) other; return code - that.code; }

	/**
	 * Equals override.
	 * @param other other object
	 * @return boolean
	 */
	@Override	public final 	boolean equals(Object other) {
		if (this == other) { return true; }
		Version that; if (other instanceof Version ) {
			that = (Version ) other; } else { that = null; }
		if (that == null) { return false; } return this.code == that.code; }

	/**
	 * Hash code override.
	 * @return int
	 */
	@Override  	public final 	int		hashCode() { return this.code; }

	/**
	 * Version to string.
	 * @return str
	 */
	@Override 	public final 	String 	toString() { return "1.9.10"; }

}
