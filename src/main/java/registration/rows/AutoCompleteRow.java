/*
 * Builds a registration row whose value is picked from a fixed list through a type-ahead text box.
 * The constructor strips HTML from the field's list elements into items and feeds them to a
 * SpinnerAdapter in mode 0. It also attaches an AutoCompleteValidator, which accepts text only
 * when it equals one entry exactly. AutoCompleteTextWatcher writes each edit back into the Field.
 * The watcher is attached only after the initial text is placed, and refreshValue detaches it
 * while rewriting the text, so programmatic updates neither write back nor mark the form as
 * changed by the user.
 */
package registration.rows;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.c_2;

import java.util.ArrayList;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import no.soldetec.ui.views.InstantAutoCompleteTextView;

public final class AutoCompleteRow extends RegistrationRow {
    /**
     * Display strings in list-index order, so a position in this list is the same number the Field
     * stores as its value list index.
     */
    public final ArrayList items = new ArrayList<>();

    public final AutoCompleteTextWatcher textWatcher = new AutoCompleteTextWatcher(this);

    public final InstantAutoCompleteTextView autoCompleteView;
    public final SpinnerAdapter adapter;

    public AutoCompleteRow(RegistrationFragment fragment, Field field, Form form) {
        super(fragment, field, form);
        String[] elementsArray = field.getListElements();

        int length = elementsArray.length;
        for (int i = 0; i < length; i++) {
            items.add(Html.fromHtml(elementsArray[i]).toString());
        }

        this.adapter = new SpinnerAdapter(this, fragment.requireActivity(), items, 0);

        // Display the autocomplete view.
        autoCompleteView = findViewById(R.id.autoCompleteTV);
        // A threshold of 0 lets the drop-down open before any character is typed.
        autoCompleteView.setThreshold(0);
        autoCompleteView.setAdapter(adapter);
        autoCompleteView.setValidator(new AutoCompleteValidator(this));

        // Display the initial value
        autoCompleteView.setHint((CharSequence) items.get(field.getListNullIndex()));
        // The entry at the null index is shown only as a hint; real text is set only for another
        // index, so the box stays empty when nothing is chosen.
        if (field.getValueListIndex() != field.getListNullIndex()) {
            autoCompleteView.setText((CharSequence) items.get(field.getValueListIndex()));
        }

        if (form.isEditable() && field.isEditable() && form.isRowEditable()) {
            autoCompleteView.setOnClickListener(new c_2(27, this, field));
        } else {
            autoCompleteView.setEnabled(false);
            autoCompleteView.setEnabled(false);
        }

        setError(field.getErrorMessage());

        // The required marker is hidden only when the stored index maps to a code; an index with
        // no code keeps it visible.
        if (field.isRequired()) {
            if (field.listIndexToCode(field.getValueListIndex()) != null) {
                requiredView.setVisibility(View.GONE);
            } else {
                requiredView.setVisibility(View.VISIBLE);
            }
        }
        autoCompleteView.addTextChangedListener(textWatcher);
    }

    @Override
    public final void clearInputFocus() {
        autoCompleteView.clearFocus();
    }

    @Override
    public final void refreshValue() {
        super.refreshValue();
        InstantAutoCompleteTextView autoCompleteView = this.autoCompleteView;
        AutoCompleteTextWatcher textWatcher = this.textWatcher;
        // Detached so that the setText below does not run afterTextChanged, which would store the
        // value again and flag the form as changed by the user.
        autoCompleteView.removeTextChangedListener(textWatcher);

        if (this.field.getValueListIndex() != this.field.getListNullIndex()) {
            autoCompleteView.setText((CharSequence) items.get(this.field.getValueListIndex()));
        } else {
            autoCompleteView.setText("");
        }
        autoCompleteView.addTextChangedListener(textWatcher);
    }

    @Override
    public final void unbind() {
    }

    @Override
    public final View inflateRow(Context context, LinearLayout root) {
        return View.inflate(context, R.layout.register_autocomplete_spinner_row, root);
    }

    @Override
    public Field getField() {
        return field;
    }
}
