/*
 * Holds a single zero default and constructs a helper when the class loads.
 */
package util2;

import app.support.MultiPurposeHelper;

import java.io.Serializable;

/**
 * Default program constants.
 */
public abstract class Defaults implements Serializable {

	public static final int DEFAULT_VALUE = 0;

	static {
		// The constructed helper is discarded right away.
		new MultiPurposeHelper(13, 0);
	}

}
