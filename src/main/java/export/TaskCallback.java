/*
 * Declares a single no-argument method, onDone, for implementers to supply.
 */
package export;

public interface TaskCallback {

	public abstract void onDone();
}
