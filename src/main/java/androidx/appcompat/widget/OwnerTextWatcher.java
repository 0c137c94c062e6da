package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.dialog.AddCustomMapDialog;
import bratevel.RadioCheckedChangeListener;

/**
 * The app's text watchers that hold one owner (not an AppCompat class); kind 4 is the XYZ/TMS
 * address field of the custom map dialog.
 */
public final class OwnerTextWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;

    public OwnerTextWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The resulting tile address under the field follows the typed text, as the format buttons make it. */
    @Override
    public void afterTextChanged(Editable s) {
        AddCustomMapDialog dialog = (AddCustomMapDialog) owner;
        new RadioCheckedChangeListener(3, dialog).onCheckedChanged(dialog.radioGroup, dialog.radioGroup.getCheckedRadioButtonId());
    }
}
