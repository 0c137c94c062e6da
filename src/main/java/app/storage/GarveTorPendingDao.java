/*
 * Keeps pending check-ins in an SQLite table whose handle is injected through setDatabase.
 * queryPending turns rows matching a caller-supplied where clause into GarveTorPendingCheckIn
 * objects, deletePendingCheckIn removes rows by destination and user, and clear empties the table.
 * getInstance looks the table up by name in the application's service registry.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

import app.storage2.SqlTable;
import no.soldetec.ApplicationController;

public final class GarveTorPendingDao implements SqlTable {

    public SQLiteDatabase database;
    private final String TABLE_NAME = "tellturpending";

    @Override
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateStatement() {

        StringBuilder query = new StringBuilder();
        query.append("create table IF NOT EXISTS " + TABLE_NAME + " (");
        query.append(_ID + " integer primary key autoincrement, ");
        query.append(DEST_ID + " text, ");
        query.append(DEST_NAME + " text, ");
        query.append(NICKNAME + " text, ");
        query.append(USER_ID + " integer, ");
        query.append(BEDRIFT_ID + " integer, ");
        query.append(VISITEDTIME + " integer, ");
        query.append(SUCCEEDED + " integer");
        query.append(")");
        return query.toString();
    }

    @Override
    public String[] getIndexStatements() {
        return new String[] {};
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Databases from before version 22 get the table created; IF NOT EXISTS makes a repeat run
        // harmless.
        if(oldVersion < 22) {
            database.execSQL(getCreateStatement());
        }
    }

    private static final String _ID = "_id";
    private static final String DEST_ID = "dest_id";
    private static final String DEST_NAME = "dest_name";
    private static final String NICKNAME = "nickname";
    /**
     * The column is named "userid", unlike "user_id" in the other tables, so raw where clauses
     * must use this spelling.
     */
    private static final String USER_ID = "userid";
    private static final String BEDRIFT_ID = "bedriftid";
    private static final String VISITEDTIME = "visitedtime";
    private static final String SUCCEEDED = "succeeded";


    public static GarveTorPendingDao getInstance() {
        return (GarveTorPendingDao) ApplicationController.instance.getServiceRegistry().getTable("tellturpending");
    }

    public void clear() {
        try {
            if(database != null) {
                database.delete(TABLE_NAME, null, null);
            }
        }catch(SQLiteException sqe){

        }
    }

    public ArrayList<GarveTorPendingCheckIn> queryPending(String whereClause) {

        ArrayList<GarveTorPendingCheckIn> entries = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null whereClause returns every row; the clause goes into the SQL as given. A null
            // database or any error is caught below, leaving the entries read so far.
            cursor = database.query(TABLE_NAME, null, whereClause, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < len; i++) {

                    long id = cursor.getLong(cursor.getColumnIndex(_ID));
                    String destId = cursor.getString(cursor.getColumnIndex(DEST_ID));
                    String destName = cursor.getString(cursor.getColumnIndex(DEST_NAME));
                    String nickname = cursor.getString(cursor.getColumnIndex(NICKNAME));
                    Integer userId = cursor.getInt(cursor.getColumnIndex(USER_ID));
                    Integer bedriftId = cursor.getInt(cursor.getColumnIndex(BEDRIFT_ID));
                    long visitedTime = cursor.getLong(cursor.getColumnIndex(VISITEDTIME));
                    int sucInt = cursor.getInt(cursor.getColumnIndex(SUCCEEDED));
                    // Only a stored 1 counts as succeeded; 0 or any other value is false.
                    GarveTorPendingCheckIn entry = new GarveTorPendingCheckIn(id, destId, destName, nickname, userId, bedriftId, visitedTime, sucInt == 1);
                    entries.add(entry);
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GarveTorPendingDAO", "Exception when getting pending check ins");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return entries;
    }

    public void deletePendingCheckIn(GarveTorPendingCheckIn pendingCheckIn) {
        if (database != null) {
            // Matches on destination and user rather than _id, so every row with that pair is
            // deleted, including duplicates; the values are passed as bound arguments, not spliced
            // into the SQL.
            database.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + DEST_ID + " = ? AND " + USER_ID + " = ?",
                    new Object[] {pendingCheckIn.destId, pendingCheckIn.userId});
        }
    }
}
