/*
 * Counts, off the main thread, how many stored points or tracks belong to each category entry of a
 * category fragment's form. It then writes those counts and the saved check states into the
 * fragment's list items and refreshes the list. Points are counted through the registered points
 * DAO, while lines and polygons are counted with a direct query on the tracks table. The counts
 * array is filled in doInBackground and read in onPostExecute, so the fragment's categoryEntries
 * and categoryItems must keep the same size and order between the two calls.
 */
package app.category;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import app.storage2.PointDao;
import app.storage2.TrackDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.ui.fragments.MyDataCategoryFragment;

public final class CategoryCountTask extends AsyncTask<Void, Void, Void> {
    public final MyDataCategoryFragment fragment;
    public int[] counts = null;

    public CategoryCountTask(MyDataCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void doInBackground(final Void[] voids) {
        MyDataCategoryFragment fragment = this.fragment;
        // There is one slot per category entry, and each starts at zero. A form of any other shape
        // therefore leaves every count at 0.
        counts = new int[fragment.categoryEntries.size()];
        if (fragment.form.getShape() == Form.Shape.point) {
            PointDao pointDao = (PointDao)
                    ApplicationController.instance.getServiceRegistry().get("points");
            for (int i = 0; i < fragment.categoryEntries.size(); i++) {
                CodelistEntry entry = fragment.categoryEntries.get(i);
                // Matches rows of this form's data table that carry the entry's code, for example
                // "datatable LIKE 'poi_form' AND code=90001".
                String clause = "datatable LIKE '" + fragment.form.getTableName() + "' AND " +
                        "code=" + entry.getCode();
                counts[i] = pointDao.countPoints(clause);
            }
        } else if (fragment.form.getShape() == Form.Shape.polyline
                || fragment.form.getShape() == Form.Shape.polygon) {
            for (int i = 0; i < fragment.categoryEntries.size(); i++) {
                CodelistEntry entry = fragment.categoryEntries.get(i);
                TrackDao trackDao = TrackDao.getInstance();
                String clause = "datatable LIKE '" + fragment.form
                        .getTableName() + "' AND code=" + entry.getCode();
                int count;
                // The value -1 marks a count that could not be read because the track database is
                // not open. It then shows as "(-1)" in the item's title.
                if (trackDao.database != null) {
                    String query = clause != null
                            ? "SELECT COUNT(_id) FROM tracks WHERE ".concat(clause)
                            : "SELECT COUNT(_id) FROM tracks";
                    Cursor cursor = null;
                    try {
                        // A COUNT query always returns one row, so the number is read from column
                        // 0 of the first row. The finally block closes the cursor even if the
                        // query throws.
                        cursor = trackDao.database.rawQuery(query, null);
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Track database not open
                    count = -1;
                }
                counts[i] = count;
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        MyDataCategoryFragment fragment = this.fragment;
        SharedPreferences preferences = ApplicationController.instance.preferences;
        for (int i = 0; i < fragment.categoryEntries.size(); i++) {
            CodelistEntry entry = fragment.categoryEntries.get(i);
            CategoryItem item = fragment.categoryItems.get(i);
            // The title carries the count in brackets; for example, a category "Huts" with 3
            // points becomes "Huts (3)".
            item.title = entry.getTitle() + " (" + counts[i] + ")";
            item.form = fragment.form;
            item.count = counts[i];
            item.code = entry.getCode();
            // The check state is kept in shared preferences under the form table name followed by
            // the code, such as poi_form90001. It defaults to checked when no value has been
            // stored.
            item.checked = (preferences.getBoolean(fragment.form.getTableName() + item.code, true));
        }
        // Redraws the visible rows so the new titles and check states appear.
        fragment.listView.invalidateViews();
    }
}
