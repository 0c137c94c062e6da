/*
 * Finishes a category save once its export task ends, with kind 0 after an insert and any other
 * value after an update. On success it updates the owning MyDataCategoryFragment's lists, rewrites
 * the codes of stored shapes, starts a CategoryCountTask and dismisses the dialog. On failure it
 * deletes the local row with the form's id and shows a toast. With no listener on the dialog the
 * fragment work is skipped but the dismiss still happens.
 */
package app.dialog;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import util.StringUtils;
import app.track.TrackManager;
import app.gpx.ExportCallback;
import util.ListUtils;
import app.list.DataRowAdapter;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.category.CategoryCountTask;
import app.category.CategoryItem;
import app.markers.PoiController;

public final class CategorySaveCallback implements ExportCallback {
	public final ButtonClickListener listener;
	public final String categoryName;
	public final int code;
	public final Form form;
	public final int kind;

	public CategorySaveCallback(ButtonClickListener listener, String categoryName, int code, Form form, int kind) {
		this.kind = kind;
		this.listener = listener;
		this.categoryName = categoryName;
		this.code = code;
		this.form = form;
	}

	@Override
	public final void onExportFinished(AsyncTask task, boolean success, String error) {
		Form form = this.form;
		int code = this.code;
		String categoryName = this.categoryName;
		ButtonClickListener listener = this.listener;

		switch(kind){
			case 0:
				if (success) {
					PoiCategoryDialog dialog = listener.owner;
					if (dialog.listener != null) {
						int oldCode = dialog.categoryCode;
						// An old code from 1 to 19999 means an existing category was saved as a
						// new one, so everything using the old code is moved over; otherwise the
						// list is only reloaded.
						if (oldCode > 0 && oldCode < 20000) {
							// The id of the newly inserted row is found by its name, with the same
							// quote doubling as the save step.
							long categoryId = Long.parseLong(RegistrationsDao.getDao(dialog.tableName).findFirstRecord("name='" + categoryName.replace("'", "''") + "'").getString("id"));
							MyDataCategoryFragment fragment = (MyDataCategoryFragment) dialog.listener;
							if (fragment.form.getShape() == Form.Shape.point) {
								for (CategoryItem item : fragment.categoryItems) {
									if (item.code == oldCode) {
										item.code = code;
										item.title = categoryName;
										break;
									}
								}
								for (CodelistEntry entry : fragment.categoryEntries) {
									if (entry.getCode() == oldCode) {
										entry.setCode(code);
										entry.setTitle(categoryName);
										break;
									}
								}
								// flag points of the old category with state 1 as state 2
								PointDao pointDao = PointDao.getInstance();
								// This state update must run before the code update below, because
								// its filter matches the old code that the second update replaces.
								String stateWhere = ListUtils.concat("code = ", oldCode, " AND state=1");
								if (pointDao.database != null) {
									ContentValues values = new ContentValues();
									values.put("state", Integer.valueOf(2));
									pointDao.database.update("points", values, stateWhere, null);
								}
								// move points to the new category code
								PointDao pointDao1 = PointDao.getInstance();
								String codeWhere = StringUtils.concat("code = ", oldCode);
								if (pointDao1.database != null) {
									ContentValues values = new ContentValues();
									values.put("code", Integer.valueOf(code));
									pointDao1.database.update("points", values, codeWhere, null);
								}
								RegistrationsDao poiDao = RegistrationsDao.getDao("poi_form");
								// These two updates filter on poi_category equal to the old code,
								// so they must run before the third one overwrites that column
								// with 90000.
								poiDao.updateValue("custom_category", categoryId, StringUtils.concat("poi_category=", oldCode));
								poiDao.updateValue("user_modify_date", System.currentTimeMillis(), StringUtils.concat("poi_category= ", oldCode));
								poiDao.updateValue("poi_category", 90000L, StringUtils.concat("poi_category=", oldCode));
								new CategoryCountTask(fragment).execute(new Void[0]);
							} else {
								Log.e("MyDataCategoryFrg", "Convert category is only supported for points. UNEXPECTED");
							}
						} else {
							// Reloading resets the list, so the first visible position is read
							// first and restored afterwards to keep the scroll place.
							MyDataCategoryFragment fragment = (MyDataCategoryFragment) dialog.listener;
							int firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
							fragment.loadCategories();
							fragment.listView.setSelection(firstVisiblePosition);
						}
					}

					dialog.dismiss();
				} else {
					RegistrationsDao.getDao(listener.owner.tableName).deleteWhere("_id=" + form.getId());
					Toast.makeText(listener.owner.getContext(), "Kunne ikke laste opp kategori til server. Vennligst prøv igjen.", Toast.LENGTH_LONG).show();
				}
				return;

			default:
				if (success) {
					PoiCategoryDialog dialog = listener.owner;
					if (dialog.listener != null) {
						// Entries are matched by the selected entry's external value rather than
						// by code, since the code is what changes here.
						String externalValue = dialog.selectedEntry.getExternalValue();
						MyDataCategoryFragment fragment = (MyDataCategoryFragment) dialog.listener;
						for (CategoryItem item : fragment.categoryItems) {
							if (item.idText.equals(externalValue)) {
								item.code = code;
								item.title = categoryName;
								break;
							}
						}
						for (CodelistEntry entry : fragment.categoryEntries) {
							if (entry.getExternalValue().equals(externalValue)) {
								entry.setCode(code);
								entry.setTitle(categoryName);
								break;
							}
						}
						// Point forms rewrite point shapes and refresh the marker selection; other
						// shapes rewrite the track table and reload tracks.
						if (fragment.form.getShape() == Form.Shape.point) {
							PointDao.getInstance().updateCodeForShapes(code, fragment.form.getTableName(), "j.custom_category=" + externalValue);
							PoiController.getInstance().updateSelection(true, false);
						} else {
							TrackDao.getInstance().updateCodeForShapeTable(code, fragment.form.getTableName(), "j.custom_category=" + externalValue);
							TrackManager.getInstance().loadTracks();
						}
						((DataRowAdapter) fragment.listView.getAdapter()).notifyDataSetChanged();
						new CategoryCountTask(fragment).execute(new Void[0]);
					}

					dialog.dismiss();
				} else {
					// A failed update also deletes the row with the form's id, the same step as
					// after a failed insert.
					RegistrationsDao.getDao(listener.owner.tableName).deleteWhere("_id=" + form.getId());
					Toast.makeText(listener.owner.getContext(), "Kunne ikke oppdatere kategori på server. Vennligst prøv igjen.", Toast.LENGTH_LONG).show();
				}
				return;
		}

	}
}
