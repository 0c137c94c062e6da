package registration.rows;

import no.soldetec.data.model.metadata.Field;

/**
 * What every registration row exposes: its field, a redraw from the field value, and dropping
 * focus.
 */
public interface FieldRow
{
	public Field getField();
	public void refreshValue();
	public void clearFocus();
	// Rows that only override clearFocus() clear their input focus through it.
	public default void clearInputFocus() { clearFocus(); }
}
