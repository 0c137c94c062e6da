/*
 * Holds the schema version, the database name and the table registry that DatabaseHelper reads
 * when it creates or upgrades the database.
 */
package app.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public abstract class DatabaseManager
{
  public static final Hashtable tables = new Hashtable();
  public SQLiteDatabase database;
  public final DatabaseHelper helper;

  public DatabaseManager(Context context)
  {
    this.helper = new DatabaseHelper(context, "Norgeskart", null, 39);
  }

  public final void registerTable(String tableName, SqlTable table) {
    tables.put(tableName, table);
    // A table registered before the database is open gets no handle here.
    if ((this.database != null) && (this.database.isOpen()))
      table.setDatabase(this.database);
  }

}
