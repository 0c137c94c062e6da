/*
 * Keeps code lists in the codelists table as one row per entry, grouped by the list's name in the
 * codelist column. saveCodelist replaces all rows of one list inside a single transaction, and
 * loadCodelist rebuilds a Codelist from those rows. Both methods do nothing until setDatabase has
 * supplied a handle. getInstance fetches the registered instance from the application model under
 * the key codelists.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.callback2.ApplicationModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;

public final class CodelistDao implements SqlTable {
    public SQLiteDatabase database;

    public static CodelistDao getInstance() {
        // The cast succeeds only when the provider registered under codelists is this DAO.
        return  ((CodelistDao) ApplicationModel.getInstance().getProvider("codelists"));
    }

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    @Override
    public String getTableName() {return "codelists";}

    @Override
    public String getCreateStatement() {
        return "create table " + "codelists"
                + " (_id integer primary key autoincrement, codelist text, code integer, title text, externalvalue text)";
    }

    @Override
    public String[] getIndexStatements() {
        return new String[]{};
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        /* No upgrade steps for this table */
    }

    public final void saveCodelist(Codelist codelist) {
        if(database != null) {
            database.beginTransaction();
            // The list's old entries are deleted inside the same transaction, so a failed insert
            // below brings them back instead of leaving the list empty.
            database.delete("codelists", "codelist=?", new String[]{String.valueOf(codelist.getName())});

            for (CodelistEntry entry : codelist.getEntries()) {
                ContentValues content = new ContentValues();
                content.put("codelist", codelist.getName());
                content.put("code", entry.getCode());
                content.put("title", entry.getTitle());
                content.put("externalvalue", entry.getExternalValue());
                // insert returns -1 on failure. Ending the transaction without marking it
                // successful rolls back the delete and every insert made so far.
                if (database.insert("codelists", null, content) == -1) {
                    database.endTransaction();
                    return;
                }
            }
            // Marking the transaction successful before endTransaction is what commits the delete
            // and the new rows together.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final Codelist loadCodelist(String codelistName) {
        if(database == null)
            return null;

        Cursor cursor = null;
        try {
            cursor = database.query("codelists", null, "codelist = ?",
                    new String[]{String.valueOf(codelistName)}, null, null, null);
            if (cursor != null) {
                boolean next = cursor.moveToFirst();
                // The Codelist is built before the loop, so a name with no rows still yields a
                // Codelist that carries that name.
                Codelist codelist = new Codelist();
                codelist.setName(codelistName);
                while (next) {
                    CodelistEntry entry = new CodelistEntry();
                    entry.setCode(cursor.getInt(cursor.getColumnIndex("code")));
                    entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    entry.setExternalValue(cursor.getString(cursor.getColumnIndex("externalvalue")));
                    codelist.addEntry(entry);
                    next = cursor.moveToNext();
                }
                codelist.commit();
                // The method returns null only when the cursor is null, when getEntries is null
                // after commit, or when the query throws.
                if (codelist.getEntries() != null) {
                    return codelist;
                }
            }
            return null;
        }
        catch (Exception exception) {
            Log.e("CodelistsDAO", "Error during query of codelist " + codelistName, exception);
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
