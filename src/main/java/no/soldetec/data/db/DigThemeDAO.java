/*
 * Keeps the digtheme table, one row per theme, and coordinates the related column and child-theme
 * tables through DAOs looked up by name from the service registry. setDatabase must run before
 * use; with no database, each method returns an empty result, false or -1. register writes a theme
 * with its fields and children, queryDigThemeForms rebuilds Form objects from those rows,
 * updateDigTheme reconciles stored columns and children with a newer form, and deleteDigTheme
 * removes the dependent rows before the theme row. A theme's uuid, with hyphens turned into
 * underscores, names the table that holds its registrations.
 */
package no.soldetec.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.storage2.ChildThemeDao;
import app.storage2.DigiThemeColumnsDao;
import app.storage2.FieldSqlTypes;
import app.storage2.SqlTable;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.data.source.adaptive.getuserdigthemes.UserDigiTheme;

public class DigThemeDAO implements SqlTable {
    /**
     * Column names of the digtheme table. KEY_EPSG maps to a column spelled epg, so raw SQL must
     * use that spelling.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_NAME = "name";
    public static final String KEY_MODIFY_DATE = "modify_date";
    public static final String KEY_SPATIAL_DATA_TYPE = "spatial_data_type";
    public static final String KEY_EPSG = "epg";
    public static final String KEY_SUBMIT_TO = "submit_to";
    public static final String KEY_LOAD_FROM = "load_from";
    public static final String KEY_EDITABLE = "editable";
    public static final String KEY_MEDIA_DISABLED = "mediadisabled";

    private static final String TABLE_NAME = "digtheme";

    /**
     * The uuid column carries no unique constraint, so nothing here stops two rows for one theme.
     * editable and mediadisabled hold 0 or 1, and spatial_data_type holds a Form.Shape ordinal.
     */
    public static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "(" + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_UUID + " text,"
                    + KEY_NAME + " text,"
                    + KEY_MODIFY_DATE + " integer,"
                    + KEY_SPATIAL_DATA_TYPE + " integer,"
                    + KEY_EPSG + " integer,"
                    + KEY_SUBMIT_TO + " text, "
                    + KEY_LOAD_FROM + " text, "
                    + KEY_EDITABLE + " integer, "
                    + KEY_MEDIA_DISABLED + " integer)";

    public static final String DAO_NAME = "digtheme";

    /**
     * Null until setDatabase is called. Every query method checks it and returns an empty result,
     * false or -1 instead of touching SQLite.
     */
    private SQLiteDatabase db = null;

    @Override
    public void setDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateStatement() {
        return DATABASE_CREATE;
    }

    @Override
    public String[] getIndexStatements() {
        // No indexes are declared for this table.
        return new String[0];
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a"b comes out as "a""b".
     * This lets field and table names taken from a form be used as SQLite identifiers.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }


    /**
     * Removes the theme's column rows and child-theme rows before its own row. Each of the two
     * dependent deletes has its own try, so a SQLite error there does not stop the later deletes.
     * Returns true only when at least one digtheme row matched the uuid.
     */
    public boolean deleteDigTheme(String uuid) {
        try {
            if (db != null) {
                // The related DAOs are looked up by name from the service registry, which may run
                // initServices on first use.
                DigiThemeColumnsDao digiThemeColumnsDao = (DigiThemeColumnsDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemecolumns");

                try {
                    if (digiThemeColumnsDao.database != null) {
                        // A null uuid goes through String.valueOf and is bound as the literal text
                        // null.
                        digiThemeColumnsDao.database.delete("digthemecolumns", "digtheme_uuid=?", new String[]{String.valueOf(uuid)});
                    }
                } catch (SQLiteException e) {
                }

                ChildThemeDao childThemeDao = (ChildThemeDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemechilds");
                try {
                    if (childThemeDao.database != null) {
                        childThemeDao.database.delete("digthemechilds", "digtheme_uuid=?", new String[]{String.valueOf(uuid)});
                    }
                } catch (SQLiteException e) {
                }



                if (db.delete(getTableName(), KEY_UUID + " = ?", new String[]{String.valueOf(uuid)}) > 0) {

                    return true;
                }
            }
        } catch (SQLiteException e) {
        }
        return false;
    }

    /**
     * Maps each theme uuid to its stored modify_date. An empty table or a missing database gives
     * an empty map, and if a uuid appears twice, the later row in cursor order wins.
     */
    public HashMap<String, Long> getModifyDates() {
        HashMap<String, Long> map = new HashMap<String, Long>();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.query(getTableName(), new String[]{KEY_UUID, KEY_MODIFY_DATE}, null, null, null, null, null);
                // Calling moveToFirst on an empty cursor does no harm here, because the loop bound
                // is the count, zero.
                cursor.moveToFirst();
                for (int i = 0, j = cursor.getCount(); i < j; i++) {

                    map.put(cursor.getString(0), cursor.getLong(1));

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

         // Databases older than version 6 lack mediadisabled. The ALTER adds it with default 0, so
         // existing themes read as media enabled. For example, upgrading from 5 runs it, while
         // upgrading from 6 or later skips it.
         if(oldVersion < 6) {
             try {
                 db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + KEY_MEDIA_DISABLED + " integer DEFAULT 0");

             } catch (SQLException e) {
                 // SQLite rejects the ALTER when the column already exists, and that exception is
                 // only logged, so the step can run again without harm.
                 Log.i("DigiThemeDAO", KEY_MEDIA_DISABLED + " column already exist in " + getTableName());
             }
         }

    }


    /**
     * Builds one Form per digtheme row matching selection, a raw WHERE clause with no bound
     * arguments, where null selects every row. Any exception is logged, and the forms built before
     * it are still returned. A null database gives an empty list.
     */
    public ArrayList<Form> queryDigThemeForms(String selection) {
        ArrayList<Form> forms = new ArrayList<Form>();
        // Every form gets the same AdaptiveBackend preference value, which is empty when unset.
        String mode = ApplicationController.getInstance().getPreferences().getString("AdaptiveBackend","");

        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.query(DigThemeDAO.TABLE_NAME, null, selection, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    // The related DAOs are fetched only when there is at least one row.
                    DigiThemeColumnsDao digiThemeColumnsDao = (DigiThemeColumnsDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemecolumns");
                    ChildThemeDao childThemeDao = (ChildThemeDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemechilds");

                    cursor.moveToFirst();
                    for (int i = 0, j = cursor.getCount(); i < j; i++) {
                        Form f = new Form();
                        f.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                        f.setThemeUuid(cursor.getString(cursor.getColumnIndex(KEY_UUID)));
                        // Each theme stores its registrations in a table named after its uuid
                        f.setTableName("DigiTheme_" + f.getThemeUuid().replace('-', '_'));
                        // A null epg column stays null on the form rather than becoming 0.
                        if (cursor.isNull(cursor.getColumnIndex(KEY_EPSG))) {
                            f.setSourceEPSG(null);
                        } else {
                            f.setSourceEPSG(cursor.getInt(cursor.getColumnIndex(KEY_EPSG)));
                        }

                        f.setMode(mode);
                        f.setSubmitTo(cursor.getString(cursor.getColumnIndex(KEY_SUBMIT_TO)));
                        f.setLoadFrom(cursor.getString(cursor.getColumnIndex(KEY_LOAD_FROM)));
                        // Only the stored value 1 counts as true; 0 or any other number reads as
                        // false.
                        f.setEditable(cursor.getInt(cursor.getColumnIndex(KEY_EDITABLE)) == 1);
                        f.setMediaDisabled(cursor.getInt(cursor.getColumnIndex(KEY_MEDIA_DISABLED)) == 1);

                        // The stored ordinal must be a valid index into Form.Shape, matching what
                        // register writes. Reordering that enum changes how stored rows read, and
                        // an out-of-range number throws into the catch below, which ends the loop.
                        Form.Shape geometryType = Form.Shape.values()[cursor.getInt(cursor.getColumnIndex(KEY_SPATIAL_DATA_TYPE))];
                        f.setShape(geometryType);
                        // Fields and child themes are filled in from their own tables before
                        // commit is called on the form.
                        digiThemeColumnsDao.populateForm(cursor.getString(cursor.getColumnIndex(KEY_UUID)), f);
                        childThemeDao.loadChildThemes(cursor.getString(cursor.getColumnIndex(KEY_UUID)), f);
                        f.commit();

                        forms.add(f);
                        // The isLast check keeps the cursor on the last row, and the counted loop
                        // ends the iteration either way.
                        if (!cursor.isLast()) {
                            cursor.moveToNext();
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("DigThemeDAO", "Exception when wuerying dig theme forms", e);
            } finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return forms;
    }

    /**
     * Returns the registrations table name of each theme matching selection, derived the same way
     * queryDigThemeForms derives it; for example, uuid a1-b2 gives DigiTheme_a1_b2. Errors print a
     * stack trace and yield the names collected so far.
     */
    public ArrayList<String> queryDigThemeTableNames(String selection){
        ArrayList<String> tableNames = new ArrayList<>();
        if (db == null) {
            return tableNames;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(DigThemeDAO.TABLE_NAME, new String[]{KEY_UUID}, selection, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                for (int i = 0, j = cursor.getCount(); i < j; i++) {
                    tableNames.add("DigiTheme_" + cursor.getString(0).replace('-', '_'));
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tableNames;

    }

    /**
     * Inserts the theme row from the user theme (uuid, name, modify date) and the form (shape,
     * EPSG, endpoints, flags). It then writes one column row per form field and one child row per
     * child theme under the same uuid. Returns the insert result, which SQLiteDatabase.insert
     * makes -1 on failure, or -1 when no database is set.
     */
    public long register(UserDigiTheme userDigiTheme, Form form) {

        if (db != null) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_UUID, userDigiTheme.getUuid());
            cv.put(KEY_NAME, userDigiTheme.getName());
            cv.put(KEY_MODIFY_DATE, userDigiTheme.getModifyDateAsLong());
            // Shape is stored by ordinal, which queryDigThemeForms turns back into a value through
            // Form.Shape.values().
            cv.put(KEY_SPATIAL_DATA_TYPE, form.getShape().ordinal());
            cv.put(KEY_EPSG, form.getSourceEPSG());
            cv.put(KEY_SUBMIT_TO, form.getSubmitTo());
            cv.put(KEY_LOAD_FROM, form.getLoadFrom());
            cv.put(KEY_EDITABLE, form.isEditable() ? 1 : 0);
            cv.put(KEY_MEDIA_DISABLED, form.isMediaDisabled() ? 1 : 0);
            long res = (int) db.insert(getTableName(), null, cv);

            DigiThemeColumnsDao digiThemeColumnsDao = (DigiThemeColumnsDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemecolumns");
            String uuid = userDigiTheme.getUuid();
            // Field rows and child rows are written only when the related DAO has a database;
            // otherwise the theme row stands alone.
            if(digiThemeColumnsDao.database!=null) {
                List<Field> fields = form.getFields();
                for (Field field : fields) {
                    digiThemeColumnsDao.insertField(uuid, field);
                }
            }


            ChildThemeDao childThemeDao = (ChildThemeDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemechilds");
            String formuuid = userDigiTheme.getUuid();
            if(childThemeDao.database!=null) {
                for (ChildTheme c : form.getChildThemes()) {
                    Log.d(ChildThemeDao.class.getName(), "Register child " + c.getName() + " for form " + form.getName());
                    childThemeDao.insertChildTheme(formuuid, c);
                }
            }

            return res;
        }
        return -1;

    }

    /**
     * Refreshes an existing theme in place. Only modify_date, editable and mediadisabled change on
     * the theme row, so name, shape, EPSG, submit_to and load_from keep the values written by
     * register. The stored columns and child themes are then reconciled with the form. Returns
     * true when at least one theme row was updated, whatever happened to the columns and children.
     */
    public boolean updateDigTheme(UserDigiTheme userDigiTheme, Form form) {
        if (db != null) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_MODIFY_DATE, userDigiTheme.getModifyDateAsLong());
            cv.put(KEY_EDITABLE, form.isEditable() ? 1 : 0);
            cv.put(KEY_MEDIA_DISABLED, form.isMediaDisabled() ? 1 : 0);

            int res = db.update(getTableName(), cv, KEY_UUID + " = ?", new String[]{String.valueOf(userDigiTheme.getUuid())});


            DigiThemeColumnsDao digiThemeColumnsDao = (DigiThemeColumnsDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemecolumns");
            String uuid = userDigiTheme.getUuid();

            if(digiThemeColumnsDao.database!=null) {

                // Columns missing from the form are flagged as deleted, new ones are added to the registrations table
                String query = "SELECT * FROM digthemecolumns WHERE digtheme_uuid=?";
                Cursor cursor = digiThemeColumnsDao.database.rawQuery(query, new String[]{String.valueOf(uuid)});

                // Each stored name is recorded in updatedFields, so the pass below inserts only
                // fields the table has not seen.
                int length = cursor.getCount();
                cursor.moveToFirst();
                ArrayList<String> updatedFields = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    String fieldName = cursor.getString(cursor.getColumnIndex("name"));
                    updatedFields.add(fieldName);
                    Field field = form.getField(fieldName);

                    // Rows are flagged deleted rather than removed, and the matching column in the
                    // registrations table stays in place, so data already captured under that
                    // field is kept.
                    if (field == null) {
                        ContentValues deletedRow = new ContentValues();
                        deletedRow.put("deleted", 1);
                        digiThemeColumnsDao.database.update("digthemecolumns", deletedRow, "digtheme_uuid=? AND name=?", new String[]{String.valueOf(uuid), String.valueOf(fieldName)});

                    } else {
                        ContentValues updatedValues = new ContentValues();
                        updatedValues.put("description", field.getDescription());
                        updatedValues.put("decimaldigits", field.getDecimalDigits());
                        updatedValues.put("elements", field.getElements());
                        updatedValues.put("required", field.isRequired() ? 1 : 0);
                        updatedValues.put("options", field.getOptions());
                        // Occurrence is stored as its enum ordinal, like the shape.
                        updatedValues.put("occurrence", field.getOccurence().ordinal());
                        updatedValues.put("defaultValue", field.getDefaultValue());
                        updatedValues.put("dependency", field.getDependency());
                        updatedValues.put("codelistname", field.getCodelistName());
                        digiThemeColumnsDao.database.update("digthemecolumns", updatedValues, "digtheme_uuid=? AND name=?", new String[]{String.valueOf(uuid), String.valueOf(field.getName())});
                    }
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                List<Field> fields = form.getFields();
                // For example, with stored fields a and b and a form holding b and c, a is flagged
                // deleted, b is updated, and c is inserted and gets a new column.
                for (Field field : fields) {
                    if (!updatedFields.contains(field.getName())) {
                        // The ALTER runs only when insertField returned a value above 0. It adds
                        // the new column to the form's registrations table, with the SQL type
                        // derived from the field.
                        if (digiThemeColumnsDao.insertField(uuid, field) > 0) {
                            try {
                                String addcolumnSql = "ALTER TABLE " + quoteIdentifier(form.getTableName()) + " ADD COLUMN " + quoteIdentifier(field.getName()) + " " + FieldSqlTypes.sqlTypeForField2(field);
                                digiThemeColumnsDao.database.execSQL(addcolumnSql);
                            } catch (SQLiteException e) {
                                // A failed ALTER is only logged, and the digthemecolumns row just
                                // inserted stays in place.
                                Log.e(DigiThemeColumnsDao.class.getName(), "Could not add new column to registrations table " + e);
                            }
                        }
                    }
                }
            }


            ChildThemeDao childThemeDao = (ChildThemeDao) ApplicationController.getInstance().getServiceRegistry().getDao("digthemechilds");
            String formuuid = userDigiTheme.getUuid();
            if(childThemeDao.database!=null) {
                String query = "SELECT * FROM digthemechilds WHERE digtheme_uuid=?";
                Cursor cursor = childThemeDao.database.rawQuery(query, new String[]{String.valueOf(formuuid)});

                // When no child rows are stored for this theme, the else branch inserts every
                // child theme of the form.
                if (cursor != null && cursor.getCount() > 0) {

                    int length = cursor.getCount();
                    cursor.moveToFirst();
                    ArrayList<String> updatedThemes = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        String child_theme_uuid = cursor.getString(cursor.getColumnIndex("child_theme_uuid"));
                        updatedThemes.add(child_theme_uuid);
                        ChildTheme theme = form.getChildTheme(child_theme_uuid);
                        // Children absent from the form are flagged deleted, keyed by digtheme
                        // uuid and child uuid. The rest get their name, uuid and fk_column
                        // rewritten.
                        if (theme == null) {
                            ContentValues deletedRow = new ContentValues();
                            deletedRow.put("deleted", 1);
                            childThemeDao.database.update("digthemechilds", deletedRow, "digtheme_uuid=? AND child_theme_uuid=?", new String[]{String.valueOf(formuuid), String.valueOf(child_theme_uuid)});
                            Log.d(ChildThemeDao.class.getName(), "Delete child " + child_theme_uuid + " for theme " + formuuid);
                        } else {
                            ContentValues updatedValues = new ContentValues();
                            updatedValues.put("name", theme.getName());
                            updatedValues.put("child_theme_uuid", theme.getTheme_uuid());
                            updatedValues.put("fk_column", theme.getFk_column());

                            childThemeDao.database.update("digthemechilds", updatedValues, "digtheme_uuid=? AND child_theme_uuid=?", new String[]{String.valueOf(formuuid), String.valueOf(theme.getTheme_uuid())});
                            Log.d(ChildThemeDao.class.getName(), "Update child " + theme.getName() + " for form " + form.getName());
                        }

                        if (!cursor.isLast()) {
                            cursor.moveToNext();
                        }
                    }
                    List<ChildTheme> childTheme = form.getChildThemes();

                    for (ChildTheme c : childTheme) {
                        // Only child themes whose uuid was not among the stored rows are inserted,
                        // so existing children are not duplicated.
                        if (!updatedThemes.contains(c.getTheme_uuid())) {
                            childThemeDao.insertChildTheme(formuuid, c);
                        }
                    }
                } else {
                    List<ChildTheme> childTheme = form.getChildThemes();

                    for (ChildTheme c : childTheme) {
                        childThemeDao.insertChildTheme(formuuid, c);
                    }

                }

                if (cursor != null) {
                    cursor.close();
                }

            }
            return res > 0;
        }
        return false;
    }

}
