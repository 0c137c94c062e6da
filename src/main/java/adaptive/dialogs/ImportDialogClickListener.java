/*
 * Handles clicks in the import dialog, with the action fixed at construction. The one-argument
 * constructor gives 0, the ListUtils overload gives 2, the Object overload gives 1, and the int
 * constructor gives any value. Action 0 cancels the running import tasks, restores the dialog and
 * the map, then dismisses. Action 1 only dismisses. Action 2 reads the five filter spinners. Any
 * other value applies the "import all" checkbox to every form row and keeps the fragment's
 * formTableNames in step with the checked boxes.
 */
package adaptive.dialogs;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Vector;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;

import registration.RegistrationsModel;
import util.ListUtils;
import app.map.layers.MapLayerHelper;

public final class ImportDialogClickListener implements View.OnClickListener {
	// 0 cancels the import, 1 closes, 2 reads the filters, any other value toggles all form checkboxes
	public int action;
	public final ImportDigthemeFragment fragment;

	public ImportDialogClickListener(ImportDigthemeFragment importDigthemeFragment) {
		this(importDigthemeFragment, 0);
	}

	@Override
	public void onClick(View view) {
		final ArrayList<Form> formArray;
		switch (this.action) {
			case 0:
				try {
					// A failure while cancelling is logged, so the buttons and the map are still
					// restored.
					for (AsyncTask task : (Vector<AsyncTask>) this.fragment.runningTasks) {
						task.cancel(true);
					}
					this.fragment.runningTasks.clear();
				} catch (Exception e) {
					Log.e("ImportDigthemeDF", "Error while canceling tasks", e);
				}
				// The buttons and filters return to their pre-import state.
				this.fragment.importButton.setVisibility(View.VISIBLE);
				this.fragment.cancelButton.setVisibility(View.GONE);
				this.fragment.finishedButton.setVisibility(View.VISIBLE);
				this.fragment.filterLayout.setVisibility(View.VISIBLE);
				((MapActivity) this.fragment.getActivity()).mapController.layerController.refresh();
				((MapActivity) this.fragment.getActivity()).mapView.tilesInvalid = true;
				// The map layers are refreshed and the tiles marked invalid before pending
				// registration tasks run and the dialog closes.
				RegistrationsModel.getInstance().runAllPendingTasks();
				this.fragment.dismiss();
				return;
			case 1:
				this.fragment.dismiss();
				return;
			case 2:
				MapLayerHelper dataRepository = ApplicationController.instance.getServiceRegistry().syncState;
				// For each spinner, position 0 is handled apart from a chosen entry, whose text is
				// read as the selected string.
				if (this.fragment.customerSpinner.getSelectedItemPosition() == 0) {
					dataRepository.getClass();
				} else {
					String customerName = (String)this.fragment.customerSpinner.getSelectedItem();
					dataRepository.getClass();
				}
				if (this.fragment.ownerSpinner.getSelectedItemPosition() == 0) {
					dataRepository.getClass();
				} else {
					String ownerName = (String)this.fragment.ownerSpinner.getSelectedItem();
					dataRepository.getClass();
				}
				if (this.fragment.countySpinner.getSelectedItemPosition() == 0) {
					dataRepository.getClass();
				} else {
					String countyName = (String)this.fragment.countySpinner.getSelectedItem();
					dataRepository.getClass();
				}
				if (this.fragment.municipalitySpinner.getSelectedItemPosition() == 0) {
					dataRepository.getClass();
				} else {
					String municipalityName = (String)this.fragment.municipalitySpinner.getSelectedItem();
					dataRepository.getClass();
				}
				if (this.fragment.secondMunicipalitySpinner.getSelectedItemPosition() == 0) {
					dataRepository.getClass();
				} else {
					String secondMunicipalityName = (String)this.fragment.secondMunicipalitySpinner.getSelectedItem();
					dataRepository.getClass();
				}
				return;
			default:
				formArray = ApplicationController.instance.getServiceRegistry().locationTracker.metadata.getRegistrationForms();
				// Each row's first child must be a CheckBox whose text equals a form name.
				for (int i = 0; i < this.fragment.importTable.getChildCount(); ++i) {
					TableRow row = (TableRow)this.fragment.importTable.getChildAt(i);
					CheckBox typeCheckBox = (CheckBox)row.getChildAt(0);
					typeCheckBox.setChecked(this.fragment.importAllCheckBox.isChecked());
					String formName = typeCheckBox.getText().toString();
					Form form = null;
					// The scan does not stop early, so the last form with that name wins. If no
					// form matches, form stays null and the next line throws a
					// NullPointerException.
					for (Form f : formArray) {
						if (f.getName().equals(formName)) {
							form = f;
						}
					}
					ArrayList tableNames = this.fragment.formTableNames;
					// Removing first and adding only when checked keeps a single entry. For
					// example, with [A, B] and A checked: remove A gives [B], then add A gives [B,
					// A].
					tableNames.remove(form.getTableName());
					if (typeCheckBox.isChecked()) {
						tableNames.add(form.getTableName());
					}
				}
				return;
		}
	}

	public ImportDialogClickListener(ImportDigthemeFragment importDigthemeFragment, int n) {
		this.action = n;
		this.fragment = importDigthemeFragment;
	}

	public ImportDialogClickListener(ImportDigthemeFragment importDigthemeFragment, ListUtils marker) {
		// The marker value is ignored; it only selects action 2.
		this(importDigthemeFragment, 2);
	}

	public ImportDialogClickListener(ImportDigthemeFragment importDigthemeFragment, Object marker) {
		this(importDigthemeFragment, 1);
	}
}
