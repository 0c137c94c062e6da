/*
 * Holds the loaded forms in three lists (all forms, registration forms and cloned selection
 * copies) plus the form marked as track theme. addForm appends to each list in one step.
 * replaceForm removes the matched index from all three lists before adding the new form.
 * removeFormsForMode drops non-local forms of one mode from every list and also deletes their
 * stored theme and table.
 */
package no.soldetec.data.model.metadata;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.data.db.DigThemeDAO;

import app.storage2.DatabaseManager;
import app.storage2.RegistrationsDao;

public class Metadata {

	private ArrayList<Form> forms = new ArrayList<Form>();
	private ArrayList<Form> registrationForms = new ArrayList<Form>();
	private ArrayList<Form> selectionForms = new ArrayList<Form>();
	private Form trackForm = null;

	private int version;

    public void addForm(Form eform) {
		forms.add(eform);
        registrationForms.add(eform);
        try {
            // The selection list receives a clone rather than the same instance; a failed clone is
            // only logged, leaving the form out of that list.
            selectionForms.add((Form)eform.clone());
        } catch (Exception e) {
            Log.e(Metadata.class.getName(), "Could not clone form", e);
        }
        // The last track-theme form added wins.
        if (eform.isTrackTheme()) {
            trackForm = eform;
        }
	}

	public void commit() {
		for (Form eform : forms) {
			if (eform.isRegistration()) {
                registrationForms.add(eform);
			}
			try {
				selectionForms.add((Form)eform.clone());
			} catch (CloneNotSupportedException e) {
				Log.e("Metadata", "Cloning of form not supported");
			}
			if (eform.isTrackTheme()) {
				trackForm = eform;
			}
		}
	}

	public void removeFormsForMode(String mode) {

		Iterator<Form> fi = forms.iterator();
		DigThemeDAO digthemeDao = (DigThemeDAO) ApplicationController.instance
                .getServiceRegistry().getService("digtheme");

		while (fi.hasNext()) {
			Form f = fi.next();
			// Forms of other modes and locally defined forms are kept.
			if (!f.getMode().equals(mode) || f.isLocalDefinition())
				continue;

			fi.remove();

			// remove the theme and drop its table
            digthemeDao.deleteDigTheme(f.getThemeUuid());

			// The registrations DAO is looked up under the form's table name. Its table is removed
			// from DatabaseManager.tables, and it is dropped only when the DAO holds a database.
			RegistrationsDao rdao = (RegistrationsDao) ApplicationController
					.instance.getServiceRegistry().getService(f.getTableName());
			DatabaseManager.tables.remove(rdao.getTableName());

			if (rdao.database != null)
				rdao.database.execSQL("DROP TABLE " + rdao.getTableName());

		}

		fi = selectionForms.iterator();
		while (fi.hasNext()) {
			Form f = fi.next();
			if (!f.getMode().equals(mode) || f.isLocalDefinition())
				continue;
			fi.remove();
		}

        fi = registrationForms.iterator();
        while (fi.hasNext()) {
            Form f = fi.next();
            if (!f.getMode().equals(mode) || f.isLocalDefinition())
                continue;
            fi.remove();
        }

		// Recomputed from the remaining forms; stays null if none is a track theme.
		trackForm = null;
		for (Form eform : forms) {
			if (eform.isTrackTheme()) {
				trackForm = eform;
			}
		}
	}

	public void replaceForm(Form newForm) {

		int di = -1;

		// check if there is a form with the same uuid
		for (int i = 0; i < forms.size(); i++) {
            String themeUuid = forms.get(i).getThemeUuid();
			// Forms with a null or empty UUID are skipped; when several match, di ends at the last
			// one.
			if (themeUuid == null || themeUuid.length() == 0)
				continue;
			if (themeUuid.equals(newForm.getThemeUuid())) {
				di = i;
			}
		}
		if (di > -1) {
			// delete old form
			forms.remove(di);
			registrationForms.remove(di);
			selectionForms.remove(di);
			trackForm = null;
			for (Form eform : forms) {
				if (eform.isTrackTheme()) {
					trackForm = eform;
				}
			}
		}

		// add new form
		addForm(newForm);
	}

	public ArrayList<Form> getForms() {
		return forms;
	}

    public ArrayList<Form> getRegistrationForms() {
        return registrationForms;
    }

	public ArrayList<Form> getSelectionForms() {
		return selectionForms;
	}

	public Form getTrackForm() {
		return trackForm;
	}

	public int getVersion() {
		return version;
	}

	public void setForms(ArrayList<Form> forms) {
		this.forms = forms;
	}

	public int setVersion() {
		return version;
	}

}
