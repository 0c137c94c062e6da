/*
 * Stores competition entries in an SQLite table whose handle is injected through setDatabase.
 * insertJoined writes one entry and records the new row id back on it. queryJoined runs a
 * caller-supplied where clause and ordering and rebuilds CompetitionEntry objects, finding columns
 * by name, apart from the row id, which it reads at index 0. getInstance looks the table up by
 * name in the application's service registry.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

import app.storage2.SqlTable;
import no.soldetec.ApplicationController;

public final class GarveTorJoinedDao implements SqlTable {

    public SQLiteDatabase database;
    private final String TABLE_NAME =  "garvetor_joined";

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
        // _id must stay the first column because queryJoined reads the row id from index 0.
        query.append("create table IF NOT EXISTS " + TABLE_NAME + " (");
        query.append(_ID + " integer primary key autoincrement, ");
        query.append(ID + " integer, ");
        query.append(COMPETITION_ID + " integer, ");
        query.append(COMPETITION_TITLE + " text, ");
        query.append(CREATE_DATE + " integer, ");
        query.append(START_DATE + " integer, ");
        query.append(END_DATE + " integer, ");
        query.append(NICK_NAME + " text, ");
        query.append(PARENT_USER_UUID + " integer, ");
        query.append(USER_ID + " integer");
        query.append(")");

        return query.toString();
    }

    @Override
    public String[] getIndexStatements() {
        return new String[] {};
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    private static final String _ID = "_id";
    private static final String ID = "id";
    private static final String COMPETITION_ID = "competition_id";
    private static final String COMPETITION_TITLE = "competition_title";
    private static final String CREATE_DATE = "create_date";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String NICK_NAME = "nick_name";
    private static final String PARENT_USER_UUID = "parent_user_uuid";
    private static final String USER_ID = "user_id";

    public static GarveTorJoinedDao getInstance() {
        return (GarveTorJoinedDao) ApplicationController.instance.getServiceRegistry().getTable("garvetor_joined");
    }

    public void clear() {
        try {
            if(database != null) {
                database.delete(TABLE_NAME, null, null);
            }
        }catch(SQLiteException sqe){

        }
    }

    public void insertJoined(CompetitionEntry competitionEntry) {

        // With no database nothing is written and the entry's rowId is left as it was.
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put(ID, competitionEntry.id);
            values.put(COMPETITION_ID, competitionEntry.competitionId);
            values.put(COMPETITION_TITLE, competitionEntry.competitionId);
            values.put(CREATE_DATE, competitionEntry.createDate);
            values.put(START_DATE, competitionEntry.startDate);
            values.put(END_DATE, competitionEntry.endDate);
            values.put(NICK_NAME, competitionEntry.nickName);
            values.put(PARENT_USER_UUID, competitionEntry.parentUserUuid);
            values.put(USER_ID, competitionEntry.userId);
            // replace acts as insert-or-replace, but _id is the only unique key and it is not
            // supplied, so each call adds a new row; the returned row id, or -1 on failure, is
            // stored on the entry.
            int id = (int) database.replace(TABLE_NAME, null, values);
            competitionEntry.rowId = (long)id;
        }
    }

    /**
     * whereClause and orderBy go into the SQL as given; null means all rows in the default order.
     */
    public ArrayList<CompetitionEntry> queryJoined(String whereClause, String orderBy) {

        ArrayList<CompetitionEntry> entries = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The database is not checked for null here; that failure, like any other, is caught
            // below and logged.
            cursor = database.query(TABLE_NAME, null, whereClause, null, null, null, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getCount();
                cursor.moveToFirst();
                // Steps through count rows, moving forward after each one except the last; an
                // exception part way through returns the entries read so far.
                for (int i = 0; i < len; i++) {

                    // Columns are found by name, so their order in the table does not matter for
                    // these reads.
                    Long competitionId = cursor.getLong(cursor.getColumnIndex(COMPETITION_ID));
                    Long competitionEntryId = cursor.getLong(cursor.getColumnIndex(ID));
                    String competitionTitle = cursor.getString(cursor.getColumnIndex(COMPETITION_TITLE));
                    Long createDate = cursor.getLong(cursor.getColumnIndex(CREATE_DATE));
                    Long startDate = cursor.getLong(cursor.getColumnIndex(START_DATE));
                    Long endDate = cursor.getLong(cursor.getColumnIndex(END_DATE));
                    String nickName = cursor.getString(cursor.getColumnIndex(NICK_NAME));
                    String parentUserUuid = cursor.getString(cursor.getColumnIndex(PARENT_USER_UUID));
                    Long userId = cursor.getLong(cursor.getColumnIndex(USER_ID));
                    CompetitionEntry competitionEntry = new CompetitionEntry(competitionEntryId, competitionId, createDate, startDate, endDate, nickName, parentUserUuid, userId);

                    // Index 0 is the _id column, taken from the create statement's column order.
                    competitionEntry.rowId = cursor.getLong(0);
                    entries.add(competitionEntry);
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TTRegisteredVisitedDAO", "Exception when getting registered visited");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return entries;
    }
}
