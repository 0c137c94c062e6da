/*
 * Routes a dialog button press by mode. Mode 0 treats the target as a running directions task,
 * closing its fragment and cancelling it. Mode 1 treats it as a multi-select spinner and writes
 * the checked items into its row's field. Any other mode just dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.views.MultiSpinner;
import registration.rows.MultiSelectRow;
import ui.widget.MultiSpinnerListener;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

	public int mode;
	public final Object target;

	public DialogButtonListener(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	/**
	 * This constructor gives mode 0, used for the progress dialog's button, so a press stops the
	 * route request.
	 */
	public DialogButtonListener(DirectionsLoader loader) {
		this(loader, 0);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			// cancel the directions request
			case 0:
				DirectionsLoader loader = (DirectionsLoader) target;
				loader.fragment.dismiss();
				// Passing true lets a background load that is already running be interrupted.
				loader.cancel(true);
				break;
			// confirm the multi spinner selection
			case 1:
				MultiSpinner spinner = (MultiSpinner) target;
				MultiSpinnerListener listener = spinner.selectionListener;
				boolean[] checkedItems = spinner.checkedItems;
				// Mode 1 needs the spinner's selection listener to be a MultiSelectRow; any other
				// listener fails this cast.
				MultiSelectRow row = (MultiSelectRow) listener;

				View k = row.container;
				//The keyboard might receive some input but we need to make it
				// disappear
				((InputMethodManager) k.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(k.getWindowToken(), 0);

				row.fragment.updateFieldWidgets();

				// Get the selected indexes in the value list

				List<Integer> l = new ArrayList<Integer>();

				// Turns the check flags into positions, e.g. {false, true, true} gives [1, 2];
				// with nothing checked the field gets an empty index array.
				for (int selected_alt = 0; selected_alt < checkedItems.length; selected_alt++) {
					if (checkedItems[selected_alt]) {
						l.add(selected_alt);
					}
				}

				int[] selectedIndexes = new int[l.size()];
				for (int index = 0; index < l.size(); index++) {
					selectedIndexes[index] = l.get(index);
				}

				Field field = row.field;
				field.setValueListIndexes(selectedIndexes);
				field.setValueText(field.listIndexesToTitles(selectedIndexes));
				field.setError(Field.ErrorType.NONE, null);
				row.setError(null);
				Form form = row.form;

				if (!form.isChangedByUser()) {
					form.setChangedByUser(true);
					row.fragment.updateButtonVisibility();
				}

				if (field.isRequired()) {
					View emptyView = row.requiredView;

					// The required marker is hidden only when the first selected index is not 0,
					// so [2] hides it while [] or [0, 2] shows it.
					if (selectedIndexes.length > 0
							&& selectedIndexes[0] != 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				}

				dialog.cancel();
				break;
			default:
				dialog.dismiss();
		}// end switch
	}// end onClick()
}// end class
