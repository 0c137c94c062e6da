/*
 * Chooses the SQLite column type for a form field from its input type, returning "integer", "real"
 * or "text". Checkbox, date and plain list fields become integer, and image and text fields become
 * text. Numeric, numeric-list and phone fields become real when they have decimal digits and
 * integer otherwise. Text-style lists become integer when the field names an other field and text
 * otherwise. A null or unmatched input type is logged and falls back to text.
 */
package app.storage2;

import android.util.Log;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.InputType;

public abstract class FieldSqlTypes {
	
	public static String sqlTypeForField2(final Field fieldMetadata) {
		String sqlType;
		if (fieldMetadata.getInputType() == InputType.check
				|| fieldMetadata.getInputType() == InputType.check_required
				|| fieldMetadata.getInputType() == InputType.date
				|| fieldMetadata.getInputType() == InputType.date_edit) {
			sqlType = "integer";
		} else if (fieldMetadata.getInputType() == InputType.image) {
			sqlType = "text";
		} else if (fieldMetadata.getInputType() == InputType.text) {
			sqlType = "text";
		} else if (fieldMetadata.getInputType() == InputType.numeric
				|| fieldMetadata.getInputType() == InputType.list_numeric
				|| fieldMetadata.getInputType() == InputType.phone) {
			// Any positive digit count gives "real": 2 decimal digits gives real, 0 gives integer.
			if (fieldMetadata.getDecimalDigits() > 0) {
				sqlType = "real";
			} else {
				sqlType = "integer";
			}
		} else if (fieldMetadata.getInputType() == InputType.list_text
				|| fieldMetadata.getInputType() == InputType.editable_list
				|| fieldMetadata.getInputType() == InputType.multiselect_list_text
				|| fieldMetadata.getInputType() == InputType.multiselect_list) {

			// A null and an empty other-field name are treated alike and both give "text".
			if (fieldMetadata.getOtherField() != null && fieldMetadata.getOtherField().length() > 0) {
				sqlType = "integer";
			} else {
				sqlType = "text";
			}
		} else if (fieldMetadata.getInputType() == InputType.list) {
			sqlType = "integer";
		} else {
			// Checked separately because calling name() on a null input type would throw inside
			// the log message.
			if (fieldMetadata.getInputType() == null) {
				Log.e("RegistrationsDao", "sqlTypeForField(), input type is null for field "
						+ fieldMetadata.getName());
			}
			else {
				Log.e("RegistrationsDao", "sqlTypeForField() Unknown input type "
						+ fieldMetadata.getInputType().name() + " for field " + fieldMetadata.getName());
			}
			sqlType = "text";
		}

		return sqlType;
	}
}
