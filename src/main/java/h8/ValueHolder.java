/*
 * Serializable mutable holder for one dialog reference.
 */
package h8;

import java.io.Serializable;

import app.dialog.LivePointServiceDialog;

public final class ValueHolder implements Serializable
{
	public LivePointServiceDialog value;

	@Override
	public final String toString()
	{
		// Prints "null" while no value is set, because String.valueOf handles a null reference.
		return String.valueOf(value);
	}
}
