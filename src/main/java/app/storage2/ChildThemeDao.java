/*
 * Stores the child themes of a theme in the digthemechilds table, one row per child, keyed by the
 * parent's digtheme_uuid. DatabaseHelper runs the create statement, and setDatabase supplies the
 * open handle. loadChildThemes and insertChildTheme both use that handle without checking it, so
 * it must be set before either is called. loadChildThemes turns the matching rows back into
 * ChildTheme objects and adds them to a Form.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;


import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;

public final class ChildThemeDao implements SqlTable {
    public SQLiteDatabase database;

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    @Override
    public String getTableName() {
        return "digthemechilds";
    }

    @Override
    public String getCreateStatement() {
        return "create table " + "digthemechilds" + "("
                + "_id integer primary key autoincrement"
                + ", " + "digtheme_uuid" + " text"
                + "," + "child_theme_uuid" + " text"
                + "," + "fk_column" + " text"
                + "," + "name" + " text"
                + "," + "deleted" + " integer"
                + ")";
    }

    @Override
    public String[] getIndexStatements() {
        // An empty array means DatabaseHelper runs no index statements for this table.
        return new String[0];
    }

    /**
     * Left empty on purpose: when the table already exists at upgrade time, DatabaseHelper calls
     * this method and the table keeps its current columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public final void loadChildThemes(String digThemeUuid, Form form) {
        // Rows are matched on digtheme_uuid alone and the deleted column is not read, so every
        // stored row for the theme becomes a child.
        Cursor cursor = database.query("digthemechilds", null, "digtheme_uuid=?", new String[]{String.valueOf(digThemeUuid)}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                boolean next = cursor.moveToFirst();
                while (next) {
                    ChildTheme te = new ChildTheme();
                    te.setName(cursor.getString(cursor.getColumnIndex("name")));
                    te.setFk_column(cursor.getString(cursor.getColumnIndex("fk_column")));
                    te.setTheme_uuid(cursor.getString(cursor.getColumnIndex("child_theme_uuid")));
                    form.addChildTheme(te);
                    next = cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            // A failure part way through the rows is logged and not rethrown, so any children
            // added before it stay on the form.
            Log.e(ChildThemeDao.class.getName(), "Could not populate form " + form.getName(), e);
        }
        finally {
            cursor.close();
        }
    }

    public final long insertChildTheme(String digThemeUuid, ChildTheme ct) {
        ContentValues content = new ContentValues();
        content.put("digtheme_uuid", digThemeUuid);
        content.put("child_theme_uuid", ct.getTheme_uuid());
        content.put("fk_column", ct.getFk_column());
        content.put("name", ct.getName());
        // New rows always start with deleted set to 0.
        content.put("deleted", Integer.valueOf(0));
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long result = this.database.insert("digthemechilds", null, content);
        return (int)result;
    }
}
