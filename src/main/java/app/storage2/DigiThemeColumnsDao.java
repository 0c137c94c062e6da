/*
 * Stores form field definitions in the digthemecolumns table, one row per field keyed by a theme
 * uuid, and rebuilds them into a Form. insertField flattens a Field into a row, saving enums by
 * ordinal and booleans as 1 or 0, and populateForm reverses that mapping, so column names and enum
 * constant order must stay in step on both sides. getCreateStatement builds the full table for a
 * new database, while onUpgrade adds the later columns to older ones. The database field must be
 * set through setDatabase before either query method runs.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;

public final class DigiThemeColumnsDao implements SqlTable {

    /**
     * Set through setDatabase; populateForm and insertField use it without a null check.
     */
    public SQLiteDatabase database;


    /**
     *
     * Populate form with Fields from DigiThemeColumns
     */
    public void populateForm(String digiThemeUuid, final Form form) {
        // select columns based on DigiTheme Uuid
        final String selection = "digtheme_uuid=?";

        // String.valueOf turns a null uuid into the text "null", so a null argument matches only
        // rows holding that literal text, never rows whose uuid is NULL.
        Cursor cursor = this.database.query(
                "digthemecolumns",
                null,
                selection,
                new String[] { String.valueOf(digiThemeUuid) },
                null,
                null,
                null);

        try {
            // No matching rows leaves the form unchanged; the finally block still runs on this
            // early return.
            if (cursor == null || cursor.getCount() <= 0)
                return;

            final int size = cursor.getCount();
            cursor.moveToFirst();

            // Reads exactly getCount rows; the isLast check at the end of each pass keeps the
            // cursor from stepping past the final row.
            for (int i = 0; i < size; i++) {

                final Field field = new Field();

                field.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                field.setName(cursor.getString(cursor.getColumnIndex("name")));

                // Ordinals written by insertField are mapped back through values(), e.g. a stored
                // 2 becomes the third FieldType constant; a value beyond the enum's length throws,
                // the catch below logs it, and the form keeps only the fields added before that
                // row.
                field.setFieldType(Field.FieldType.values()[cursor.getInt(cursor.getColumnIndex("field_type"))]);
                field.setInputType(Field.InputType.values()[cursor.getInt(cursor.getColumnIndex("input_type"))]);

                field.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                field.setDecimalDigits(cursor.getInt(cursor.getColumnIndex("decimaldigits")));
                field.setElements(cursor.getString(cursor.getColumnIndex("elements")));

                // Only exactly 1 counts as true, matching the 1 or 0 that insertField writes.
                field.setRequired(cursor.getInt(cursor.getColumnIndex("required")) == 1);
                field.setExport(cursor.getInt(cursor.getColumnIndex("export")) == 1);

                field.setDefaultValue(cursor.getString(cursor.getColumnIndex("defaultValue")));
                // dependency, codelistname and options were added by onUpgrade, so older rows can
                // hold NULL there; the setter is then skipped and the Field keeps its own default.
                final  int dependencyColumnIndex = cursor.getColumnIndex("dependency");
                if (!cursor.isNull(dependencyColumnIndex)) {
                    field.setDependency(cursor.getString(dependencyColumnIndex));
                }

                final int iCodeListIndex = cursor.getColumnIndex("codelistname");
                if (!cursor.isNull(iCodeListIndex)) {
                    field.setCodelistName(cursor.getString(iCodeListIndex));
                }

                final int iColIndex = cursor.getColumnIndex("options");
                if (!cursor.isNull(iColIndex)) {
                    field.setOptions(cursor.getString(iColIndex));
                }

                field.setOccurence(Field.Occurence.values()[cursor.getInt(cursor.getColumnIndex("occurrence"))]);


                Log.d("DigiThemeColumnsDAO", "Form " + form.getName() + " added field " + field.getName() + " type " + field.getFieldType().toString());

                // Fields are added in cursor order; the query has no ORDER BY, so that order is
                // whatever SQLite returns.
                form.addField(field);

                if (!cursor.isLast()) {
                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            // Any failure mid-loop is only logged; the caller gets no signal and the form keeps
            // the fields already added.
            Log.e(DigiThemeColumnsDao.class.getName(), "Could not populate form " + form.getName(), e);
        } finally {
            cursor.close();
        }
    }

    /**
     *
     * Fill digitheme columns table from a Field
     */
    public long insertField(String digithemeUuid, Field field) {
        // Column names here must match those read in populateForm and declared in
        // getCreateStatement.
        final ContentValues contentValues = new ContentValues();

        contentValues.put("digtheme_uuid",   digithemeUuid);
        contentValues.put("title",           field.getTitle());
        contentValues.put("name",            field.getName());
        contentValues.put("field_type",      field.getFieldType().ordinal());
        contentValues.put("input_type",      field.getInputType().ordinal());
        contentValues.put("description",     field.getDescription());
        contentValues.put("decimaldigits",   field.getDecimalDigits());
        contentValues.put("elements",        field.getElements());
        contentValues.put("required",        field.isRequired() ? 1 : 0);
        contentValues.put("export",          field.isExport() ? 1 : 0);
        // New rows start with deleted set to 0; populateForm does not filter on this column.
        contentValues.put("deleted",         0);
        contentValues.put("options",         field.getOptions());
        contentValues.put("occurrence",      field.getOccurence().ordinal());
        contentValues.put("defaultValue",    field.getDefaultValue());
        contentValues.put("dependency",      field.getDependency());
        contentValues.put("codelistname",    field.getCodelistName());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return (int) this.database.insert("digthemecolumns", null, contentValues);
    }

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    @Override
    public String getTableName() {
        return "digthemecolumns";
    }

    @Override
    public String[] getIndexStatements() {
        return new String[0];
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, int oldVersion, final int newVersion) {

        // Blocks are cumulative: upgrading from version 8 runs all five ALTER statements, from
        // version 10 only the dependency and codelistname ones.
        if (oldVersion < 9) {
            try {
                // An SQLException is taken to mean the column already exists, so running an
                // upgrade on a table that already has the column does no harm.
                database.execSQL("ALTER TABLE digthemecolumns ADD COLUMN options text");
            } catch (SQLException e) {
                Log.i("DigiThemeColumnsDAO", "options column already exist in DigiThemeColumnsDAO table");
            }


            try {
                database.execSQL("ALTER TABLE digthemecolumns ADD COLUMN occurrence integer");
            } catch (SQLException e) {
                Log.i("DigiThemeColumnsDAO", "occurrence column already exist in DigiThemeColumnsDAO table");
            }
        }


        if (oldVersion < 10) {
            try {
                database.execSQL("ALTER TABLE digthemecolumns ADD COLUMN defaultValue text");
            } catch (SQLException e) {
                Log.i("DigiThemeColumnsDAO", "defaultValue column already exist in DigiThemeColumnsDAO table");
            }
        }


        if (oldVersion < 11) {
            try {
                database.execSQL("ALTER TABLE digthemecolumns ADD COLUMN dependency text");
            } catch (SQLException e) {
                Log.i("DigiThemeColumnsDAO", "dependency column already exist in DigiThemeColumnsDAO table");
            }
        }

        if (oldVersion < 20) {
            try {
                database.execSQL("ALTER TABLE digthemecolumns ADD COLUMN codelistname text");
            } catch (SQLException e) {
                Log.i("DigiThemeColumnsDAO", "codelistname column already exist in DigiThemeColumnsDAO table");
            }
        }

    }


    @Override
    public String getCreateStatement() {
        // Already includes every column that onUpgrade adds, so a new database needs no ALTER
        // statements.
        return "create table digthemecolumns"
            + "("
            + "_id integer primary key autoincrement, "
            + "digtheme_uuid text,"
            + "title text,"
            + "name text,"
            + "field_type integer,"
            + "input_type integer,"
            + "description text,"
            + "decimaldigits integer,"
            + "elements text,"
            + "required integer,"
            + "export integer,"
            + "deleted integer,"
            + "options text,"
            + "occurrence integer,"
            + "defaultValue text,"
            + "dependency text,"
            + "codelistname text"
            + ")";
    }

}
