/*
 * Builds a registration row that picks a value from a codelist with a Spinner, plus an optional
 * free-text box for an "other" entry at the end of the list. When a controller field is given, the
 * row's codelist is chosen from the controller's current selection. SpinnerValueListener is then
 * registered on the controller so later changes swap the list, and unbind removes that
 * registration. Selections go through SpinnerSelectionListener and typing in the free-text box
 * through OtherFieldTextWatcher. updateStyle turns the selected code, or the field's hints, into
 * the form's drawing code, line color and line style.
 */
package registration.rows;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import no.soldetec.ui.views.layouts.ActionClickListener;

public final class SpinnerRow extends RegistrationRow {
    public final ArrayList elements = new ArrayList<>();
    public final Spinner spinnerView;
    public final SpinnerAdapter adapter;
    public final SpinnerValueListener valueListener = new SpinnerValueListener(this);
    public final EditText textField;
    /**
     * Non-null only while the value listener is registered; unbind sets it to null, so a second
     * unbind does nothing.
     */
    public Field controllerField;

    public SpinnerRow(RegistrationFragment fragment, Field field, Form form, Field controllerField) {
        super(fragment, field, form);

        this.controllerField = controllerField;

        // Initialize codelist
        if (controllerField != null) {
            // A controller with nothing selected leaves the choice of codelist to the field
            // itself.
            if (controllerField.getValueListIndex() == controllerField.getListNullIndex()) {
                field.refreshCodelist();
            } else {
                Codelist codelist = MetadataModel.getInstance().getCodelist(controllerField.getCodelistName());
                String metadataSelector;
                if (controllerField.isNochoice()) {
                    int codeListIndex = controllerField.getValueListIndex() - 1;
                    // Controller index 3 reads codelist entry 2; index 0 shifts to -1 and yields a
                    // null selector.
                    metadataSelector = codeListIndex == -1 ? null : codelist.getSelectorCodelistFromIndex(codeListIndex);
                } else {
                    metadataSelector = codelist.getSelectorCodelistFromIndex(controllerField.getValueListIndex());
                }
                field.setCodelistName(metadataSelector);
            }

            // If any change to the controller happens, we propagate this to
            // the dependent fields
            controllerField.addValueChangedListener(valueListener);
        }

        // The last value should be an editText, where user can enter their own value.
        textField = findViewById(R.id.spinnerTextET);
        spinnerView = findViewById(R.id.spinner);
        View overlay = findViewById(R.id.spinner_overlay);

        // Init elements to start off with
        Collections.addAll(elements, field.getListElements());

        // rowType 1 makes the adapter read display metrics through this SpinnerRow.
        adapter = new SpinnerAdapter(this, fragment.requireActivity(), elements, 1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerView.setAdapter(adapter);

        // Display the initial value
        field.getValueListIndex();
        // Set before the selection listener is attached; that listener also returns early whenever
        // the reported position equals the stored index.
        spinnerView.setSelection(field.getValueListIndex(), true);

        if (form.isEditable() && field.isEditable() && form.isRowEditable()) {
            spinnerView.setOnItemSelectedListener(new SpinnerSelectionListener(this));
            overlay.setOnClickListener(new ActionClickListener(this, 7));
        } else {
            spinnerView.setEnabled(false);
            textField.setEnabled(false);
        }

        // Applies the initially selected code or the field's hints to the form before the user
        // changes anything.
        updateStyle();

        // Show the free text field when the last ("other") entry is selected
        if (field.getInputType() == Field.InputType.editable_list && field.getValueListIndex() == adapter.getCount() - 1) {
            textField.setVisibility(View.VISIBLE);
            String otherText = field.getValueText();
            if (otherText == null || otherText.equals("")) {
                textField.setText("");
            } else {
                textField.setText(otherText);
            }
        } else if (field.getInputType() == Field.InputType.list_text) {
            if (field.getOtherField() != null && field.getValueListIndex() == adapter.getCount() - 1) {
                textField.setVisibility(View.VISIBLE);
                String otherText = field.getValueText();
                if (otherText == null || otherText.equals("")) {
                    textField.setText("");
                } else {
                    textField.setText(otherText);
                }
            } else {
                textField.setVisibility(View.GONE);
            }
        } else {
            textField.setVisibility(View.GONE);
        }

        // Attached after the initial text is placed, so filling the box does not write back to the
        // field.
        textField.addTextChangedListener(new OtherFieldTextWatcher(this));
        setError(field.getErrorMessage());

        // If it is required, hide the *
        if (field.isRequired()) {
            if (field.listIndexToCode(field.getValueListIndex()) != null) {
                requiredView.setVisibility(View.GONE);
            } else {
                requiredView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void clearInputFocus() {
        textField.clearFocus();
    }

    @Override
    public final void refreshValue() {
        super.refreshValue();
        // Only the spinner position is refreshed; the free-text box and its visibility keep their
        // current state.
        int valueIndex = this.field.getValueListIndex();
        this.spinnerView.setSelection(valueIndex);
    }

    @Override
    public final void unbind() {
        if (this.controllerField != null) {
            this.controllerField.removeValueChangedListener(this.valueListener);
            this.controllerField = null;
        }
    }

    @Override
    public final View inflateRow(Context context, LinearLayout root) {
        return View.inflate(context, R.layout.register_spinner_row, root);
    }

    /**
     * With a codelist, only drawing-code fields change the form. For a no-choice field the index
     * is shifted down one, so index 3 sets the code of codelist entry 2; index 0 falls through,
     * logs and sets drawing code 0. For other fields, index -1 falls through the same way. Without
     * a codelist, the colour hint is copied unless it is -1, and the line hint unless it is null.
     */
    public final void updateStyle() {
        Field row = this.field;
        String codeListSelector = row.getCodelistName();
        Form form = this.form;

        if (codeListSelector != null) {
            if (row.isDrawingCode()) {
                Codelist codelist = MetadataModel.getInstance().getCodelist(codeListSelector);
                int index = row.getValueListIndex();
                if (row.isNochoice() && index > 0) {
                    form.setDrawingCode(codelist.getCodeFromIndex(index - 1));
                } else if (!row.isNochoice() && index > -1) {
                    form.setDrawingCode(codelist.getCodeFromIndex(index));
                } else {
                    Log.e("SpinnerRow", "Field list index was " + -1 + " when updating style and color based on " + "codelist " + codeListSelector + " for field " + row.getName() + " for form " + form.getName());
                    form.setDrawingCode(0);
                }
            }
        } else {
            int colorHint = row.getColorHint();
            if (colorHint != -1) {
                form.setLineColor(colorHint);
            }

            Field.LineStyle lineHint = row.getLineHint();
            if (lineHint != null) {
                form.setLineStyle(lineHint);
            }
        }
    }

    @Override
    public Field getField() {
        return field;
    }
}
