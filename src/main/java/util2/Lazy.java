/*
 * Computes a value on the first getValue call from a ValueSupplier and caches it, using a sentinel
 * for "not yet computed".
 */
package util2;

import functional.ValueSupplier;

import java.io.Serializable;

public final class Lazy implements Serializable {

	public Lazy(ValueSupplier initializer) {
		// The instance is its own lock, and the sentinel is compared by identity.
		super(); this.initializer = initializer; this.value = kotlin.UNINITIALIZED_VALUE.INSTANCE; lock = this; }

	public 	volatile 	Object 					value;
	public 	final 		Object 					lock;
	public 	ValueSupplier         	initializer;

	// Double-checked locking: the initializer runs at most once and is released afterwards.
	public final 	Object                	getValue() {
		Object current = this.value; kotlin.UNINITIALIZED_VALUE marker = kotlin.UNINITIALIZED_VALUE.INSTANCE;

		if (current != marker) { return current; }
		synchronized(lock) {
			// The value is re-read under the lock because another thread may have stored it after
			// the first check.
			current = this.value;
			if (current == marker) {
				ValueSupplier copyInitializer = this.initializer;
				current = copyInitializer.get();
				this.value = current;
				// Dropping the supplier lets anything it captured be collected.
				this.initializer = null;
			}
		}
		return current;
	}

	/**
	 * Lazy to string.
	 * @return String
	 */
	@Override  public final 	String	toString() {
		// The sentinel is checked first, so printing never starts the computation.
		return this.value != kotlin.UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}
}
