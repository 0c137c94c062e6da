/*
 * Contract each table DAO implements: supply its name, create and index statements, apply version
 * upgrades and receive the open database.
 */
package app.storage2;

import android.database.sqlite.SQLiteDatabase;

public interface SqlTable {
    void setDatabase(SQLiteDatabase sqLiteDatabase);
    String getTableName();
    String[] getIndexStatements();
    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
    String getCreateStatement();
}
