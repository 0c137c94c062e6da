/*
 * Keeps at most one credentials record in an SQLite table whose handle is injected through
 * setDatabase. saveCredentials clears the table and inserts one row, and loadCredentials reads
 * back the first row by column position, so the column order in getCreateStatement must stay in
 * step with the indexes read there. Roles are kept as one semicolon-joined string. getInstance
 * looks the table up by name in the application's service registry.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import app.storage2.SqlTable;
import no.soldetec.ApplicationController;

public final class GarveTorCredentialsDao implements SqlTable {

    public SQLiteDatabase database;
    /**
     * This name is also the registry key used in getInstance, so both literals must match.
     */
    private String TABLE_NAME = "tellturcredentials";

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
        // Column positions here, _id at 0 through user_id at 7, are the indexes loadCredentials
        // reads.
        query.append("create table IF NOT EXISTS " + TABLE_NAME + " (");
        query.append(_ID + " integer primary key autoincrement, ");
        query.append(USERNAME + " text, ");
        query.append(PASSWORD + " text, ");
        query.append(EXPIRYTIME + " integer, ");
        query.append(REMEMBER_USER + " integer, ");
        query.append(ROLES + " text, ");
        query.append(USER_UUID + " text, ");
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
        // Databases from before version 15 get the table created; IF NOT EXISTS makes a repeat run
        // harmless.
        if(oldVersion < 15) {
            database.execSQL(getCreateStatement());
        }
    }

    private static final String _ID = "_id";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String EXPIRYTIME = "expirytime";
    private static final String REMEMBER_USER = "remember_user";
    private static final String ROLES = "roles";
    private static final String USER_UUID = "user_uuid";
    private static final String USER_ID = "user_id";

    public static GarveTorCredentialsDao getInstance() {
        return (GarveTorCredentialsDao) ApplicationController.instance.getServiceRegistry().getTable("tellturcredentials");
    }

    public void clear() {
        try {
            // A null database makes this a no-op, and SQLite errors are swallowed.
            if(database != null) {
                database.delete(TABLE_NAME, null, null);
            }
        }catch(SQLiteException sqe){

        }
    }
    public GarveTorCredentials loadCredentials() {

        Cursor cursor = null;
        GarveTorCredentials creds = null;
        try {
            if (database != null) {
                // All rows and columns are fetched with no ordering, and only the first row is
                // read.
                cursor = database.query(TABLE_NAME, null, null, null, null, null, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    creds = new GarveTorCredentials();
                    creds.username = cursor.getString(1);
                    creds.password = cursor.getString(2);
                    creds.expiryTime = cursor.getLong(3);
                    // Any nonzero stored value counts as true.
                    creds.rememberUser = cursor.getInt(4) != 0;
                    String roles = cursor.getString(5);
                    // An empty string gives an empty list; "admin;editor" gives [admin, editor].
                    String[] idList = roles.isEmpty() ? new String[0] : roles.split(";");
                    creds.roles = new ArrayList<>();
                    Collections.addAll(creds.roles, idList);
                    creds.userUuid = cursor.getString(6);
                    creds.userId = cursor.getInt(7);
                }
            }
        } catch (SQLiteException sqe) {
            // An SQLite error returns null, the same result as an empty table or a null database.
            return null;
        } finally {
            if(cursor != null)      cursor.close();
        }
        return creds;
    }

    /**
     * Synchronized on this instance so two saves cannot interleave their clear and insert steps.
     */
    public synchronized void saveCredentials(GarveTorCredentials credentials ) {

        if(database != null) {
            // Clearing first keeps the table at a single row.
            clear();

            try {

                ContentValues values = new ContentValues();
                values.put(USERNAME, credentials.username);
                values.put(PASSWORD, credentials.password);
                values.put(EXPIRYTIME, credentials.expiryTime);
                values.put(REMEMBER_USER, credentials.rememberUser ? 1 : 0);
                String roles = "";
                if(credentials.roles != null) {
                    for(String role : credentials.roles) {
                        // Roles are joined with ';' and no leading separator: [a, b] becomes
                        // "a;b", and null roles store an empty string.
                        if(roles.length() > 0) {
                            roles += ";" + role;
                        } else {
                            roles += role;
                        }
                    }
                }
                values.put(ROLES, roles);
                values.put(USER_UUID, credentials.userUuid);
                values.put(USER_ID, credentials.userId);
                database.insert(TABLE_NAME, null, values);
            } catch (Exception e) {
                // Any failure is only logged.
                Log.e("GarveTorCredentialsDAO", "Insert of new credential in database failed");
            }
        }
    }
}
