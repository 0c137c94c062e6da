/*
 * Handles the buttons of a category editing dialog, with the integer kind choosing the action:
 * open a colour picker, open an icon picker, cancel, or check and save. The pickers get their
 * inputs in argument bundles and report back to the owning dialog. Saving first writes the
 * category locally through RegistrationsDao, then starts an ExportDigAdaptiveTask whose
 * CategorySaveCallback finishes the change.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import app.config.ExportDigAdaptiveTask;
import app.config.WriteMode;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import app.storage2.RegistrationsDao;

public final class ButtonClickListener implements View.OnClickListener {
	/**
	 * Kind 0 is the colour picker, 1 the icon picker, 2 cancel, and any other value save; the
	 * one-argument constructor sets 2 and the Object overload sets 3.
	 */
	public int kind;
	public final PoiCategoryDialog owner;

	public ButtonClickListener(PoiCategoryDialog owner) {
		this.kind = 2;
		this.owner = owner;
	}

	public ButtonClickListener(PoiCategoryDialog owner, Object ignore) {
		this.kind = 3;
		this.owner = owner;
	}

	public ButtonClickListener(PoiCategoryDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override public final void onClick(View view) {
		switch(kind){
			case 0:
				ColorPickerDialog dialogFragment = new ColorPickerDialog();
				Bundle args = new Bundle();
				args.putIntArray("colors", owner.colorPalette);
				args.putInt("selectedColor", owner.colorIndex);
				dialogFragment.setArguments(args);
				dialogFragment.listener = owner;
				dialogFragment.show((owner.getActivity()).getSupportFragmentManager(), "ColorPickerDlgFrg");
				return;

			case 1:
				String[] svgAssets = owner.iconAssets;
				// With SVG asset names the grid is built from them under "svgs"; otherwise it gets
				// resource ids under "icons", with the same selection and size arguments.
				if (svgAssets != null && svgAssets.length > 0) {
					int selectedIcon = owner.iconIndex;
					int iconWidth = owner.getIconWidthDp();
					int iconHeight = owner.getIconHeightDp();
					IconGridDialog dialogFragment1 = new IconGridDialog();
					Bundle args1 = new Bundle();
					args1.putStringArray("svgs", svgAssets);
					args1.putInt("selectedIcon", selectedIcon);
					args1.putInt("iconWidth", iconWidth);
					args1.putInt("iconHeight", iconHeight);
					dialogFragment1.setArguments(args1);
					dialogFragment1.svgCache = owner;
					dialogFragment1.show((owner.getActivity()).getSupportFragmentManager(), "StylePickerDlgFrg");
				} else {
					int[] icons = owner.iconResIds;
					int iconIndex = owner.iconIndex;
					int iconWidth1 = owner.getIconWidthDp();
					int iconHeight1 = owner.getIconHeightDp();
					IconGridDialog dialogFragment2 = new IconGridDialog();
					Bundle args2 = new Bundle();
					args2.putIntArray("icons", icons);
					args2.putInt("selectedIcon", iconIndex);
					args2.putInt("iconWidth", iconWidth1);
					args2.putInt("iconHeight", iconHeight1);
					dialogFragment2.setArguments(args2);
					dialogFragment2.svgCache = owner;
					dialogFragment2.show((owner.getActivity()).getSupportFragmentManager(), "StylePickerDlgFrg");
				}
				return;

			case 2:
				// A running load task is cancelled before the dialog closes.
				if (owner.loadTask != null) {
					owner.loadTask.cancel(true);
				}

				owner.dismiss();
				return;

			default:
				Editable editable = owner.nameField.getText();
				// Checks stop at the first failure with a toast, in this order: empty name, the
				// reserved uncategorized name, a name in use, a style and colour pair in use, then
				// no colour chosen (index -1).
				if (editable == null || editable.toString().trim().equals("")) {
					Toast.makeText(owner.getContext(), R.string.category_name_missing, Toast.LENGTH_LONG).show();
					return;
				}

				if (editable.toString().trim().equals(owner.getResources().getText(R.string.uncategorized).toString())) {
					Toast.makeText(owner.getContext(), R.string.uncategorized_category_reserved, Toast.LENGTH_LONG).show();
					return;
				}

				String newName = editable.toString().trim();
				// The name lookup is skipped only when the name is unchanged and the code is 20000
				// or more; quotes are doubled so O'Neil stays one SQL string literal.
				if ((!owner.categoryTitle.equals(newName) || owner.categoryCode < 20000) && RegistrationsDao.getDao(owner.tableName).countWhere("name='" + newName.replace("'", "''") + "'") > 0) {
					Toast.makeText(owner.getContext(), R.string.category_name_already_in_use, Toast.LENGTH_LONG).show();
					return;
				}

				// The icon and colour pair is checked only when either differs from its value when
				// the dialog opened.
				if ((owner.initialIconIndex != owner.iconIndex || owner.initialColorIndex != owner.colorIndex) && RegistrationsDao.getDao(owner.tableName).countWhere("colorcode=" + owner.colorIndex + " AND stylecode=" + owner.iconIndex) > 0) {
					Toast.makeText(owner.getContext(), R.string.category_style_color_in_use, Toast.LENGTH_LONG).show();
					return;
				}

				if (owner.colorIndex == -1) {
					Toast.makeText(owner.getContext(), R.string.must_select_category_color, Toast.LENGTH_LONG).show();
					return;
				}

				Form form = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName(owner.tableName);
				// When editing, the cleared form is refilled from the last registration with the
				// old title, so fields the dialog does not set keep their stored values.
				form.clearContent();
				if (owner.selectedEntry != null) {
					RegistrationsDao.getDao(owner.tableName).populateFormLast("name = '" + (owner.selectedEntry).getTitle().replace("'", "''") + "'", form);
				}

				form.getField("name").setValueText(newName);
				form.getField("colorcode").setValueText(owner.selectedIndex + "");
				form.getField("stylecode").setValueText(owner.iconIndex + "");
				form.getField("colorcode_rgb").setValueText(owner.colorLabel);
				form.setReported(false);
				int baseId = owner.baseCode;
				// Example: base 30000, icon 4 and colour 7 give 30000 + 400 + 7 = 30407.
				int newCode = baseId + owner.iconIndex * 100 + owner.colorIndex;
				// Only an existing entry with code 20000 or more is updated; anything else is
				// inserted, and the callback kind (1 or 0) tells CategorySaveCallback which path
				// ran.
				if (owner.selectedEntry != null && owner.categoryCode >= 20000) {
					RegistrationsDao.getDao(owner.tableName).updateRegistration(form);
					(new ExportDigAdaptiveTask(WriteMode.UPDATE, null, null, null, form, new CategorySaveCallback(this, newName, newCode, form, 1))).execute();
				} else {
					RegistrationsDao.getDao(owner.tableName).insertRegistration(form, null, false, null);
					(new ExportDigAdaptiveTask(WriteMode.INSERT, null, null, null, form, new CategorySaveCallback(this, newName, newCode, form, 0))).execute();
				}
		}
	}
}
