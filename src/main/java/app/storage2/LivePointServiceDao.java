/*
 * Defines the live_point_services table and reads its rows into LivePointService objects.
 * queryServices runs a query with a caller-supplied WHERE clause and copies each column into the
 * matching public field. Without a database set through setDatabase it returns an empty list
 * instead of failing.
 */
package app.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class LivePointServiceDao  implements SqlTable {

    public SQLiteDatabase database;

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase) {
        database = sqLiteDatabase;
    }

    @Override
    public String getTableName() {
        return "live_point_services";
    }

    @Override
    public String[] getIndexStatements() {
        return new String[0];
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    @Override
    public String getCreateStatement() {
        return "create table live_point_services" +
                "(" + "_id integer primary key autoincrement, " +
                "name text," +
                "description text," +
                "uri text," +
                "auto_refresh_time integer," +
                "time_of_refresh integer" +
                ")";
    }

    /**
     * selection is raw SQL passed with no arguments, so callers must embed any values in it
     * themselves; null selects every row. The returned list is never null.
     */
    public ArrayList<LivePointService> queryServices(final String selection) {

        final ArrayList<LivePointService> maps = new ArrayList<LivePointService>();
        Cursor cursor = null;

        if(this.database == null) {
            return maps;
        }

        try {
            cursor = this.database.query(
                    "live_point_services",
                    null,
                    selection,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                final int size = cursor.getCount();
                cursor.moveToFirst();

                for (int i = 0; i < size; i++) {

                    LivePointService service = new LivePointService();
                    // The row id is read with getInt and widened into the long id field.
                    service.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    service.name = cursor.getString(cursor.getColumnIndex("name"));
                    service.description = cursor.getString(cursor.getColumnIndex("description"));
                    service.uri = cursor.getString(cursor.getColumnIndex("uri"));
                    // Both times are kept as plain integers; this class sets no unit for them.
                    service.autoRefreshTime = cursor.getLong(cursor.getColumnIndex("auto_refresh_time"));
                    service.timeOfRefresh = cursor.getLong(cursor.getColumnIndex("time_of_refresh"));

                    maps.add(service);

                    // Advance only while a next row exists, so the loop never moves past the end.
                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }
            }
        } catch(Exception e) {
            // Errors are printed and swallowed; the list then holds the services read before the
            // failure.
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return maps;
    }
}
