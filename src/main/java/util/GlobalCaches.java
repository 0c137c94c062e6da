/*
 * One process-wide SparseArray cache and one shared Random, both static.
 */
package util;

import android.util.SparseArray;

import java.util.Random;

public abstract class GlobalCaches {
	public static final SparseArray cache = new SparseArray();

	public static final Random random = new Random();
}
