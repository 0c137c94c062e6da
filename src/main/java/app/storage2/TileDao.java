/*
 * Keeps one size and timestamp row per cached map tile in the tiles table, keyed by map name and
 * quadkey, so the cache can be totalled per map and pruned by map or by quadkey length.
 * setDatabase must be called first; until then the insert and delete calls do nothing. insertTile
 * reuses one compiled statement, while the other methods build their SQL on each call.
 */
package app.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.map.MapLayer;
import app.tiles.TileRequest;

public final class TileDao implements SqlTable
{
	public SQLiteDatabase database;
	/**
	 * Compiled on the first insert and reused for every later insert.
	 */
	public SQLiteStatement insertStatement;

	@Override
	public String getCreateStatement()
	{
		return "create table tiles (mapname text, quadkey text, filesize integer, timestamp integer, PRIMARY KEY(mapname,quadkey))";
	}

	@Override
	public String getTableName()
	{
		return "tiles";
	}

	@Override
	public String[] getIndexStatements()
	{
		return new String[0];
	}

	@Override
	public void setDatabase(SQLiteDatabase db)
	{
		database = db;

	}

	/**
	 * Synchronized because each call rebinds the one shared statement. Insert or replace
	 * overwrites the row for an existing map and quadkey pair and stamps it with the current time.
	 * Failures are logged, not thrown.
	 */
	public synchronized void insertTile(TileRequest t)
	{
		if (database != null)
		{
			try
			{
				if (insertStatement == null)
				{
					insertStatement = database.compileStatement("insert or replace INTO tiles (mapname, quadkey, filesize, timestamp) VALUES (?,?,?,?)");
				}
				insertStatement.bindString(1, t.quad.key);
				insertStatement.bindString(2, t.tile.key);
				insertStatement.bindLong(3, t.tile.fileSize);
				insertStatement.bindLong(4, System.currentTimeMillis());
				insertStatement.executeInsert();
			}
			catch (Exception e)
			{
				Log.e("TileDAO", "Insert of tiles in database failed", e);
			}
		}

	}

	public void deleteByMapAndLevel(int level, String mapName)
	{
		try
		{
			if (database != null)
			{
				// The level is matched against the quadkey's length, so level 3 removes
				// three-character keys. The level is spliced into the SQL, while the map name is
				// bound.
				String where = "mapname=? AND LENGTH(quadKey)=" + level;

				database.delete("tiles", where, new String[] { String.valueOf(mapName) });
			}
		}
		catch (SQLiteException e)
		{
			Log.e("TileDAO", "Error while deleting " + mapName + " from tiles DB");
		}
	}

	public void deleteByMapName(String mapName)
	{
		try
		{
			if (database != null)
			{
				String where = "mapname=?";

				database.delete("tiles", where, new String[] { String.valueOf(mapName) });
			}
		}
		catch (SQLiteException e)
		{
			Log.e("TileDAO", "Error while deleting " + mapName + " from tiles DB");
		}
	}

	/**
	 * Sums filesize over the map's rows. Any failure, including an unset database, is printed and
	 * 0 is returned.
	 */
	public long getMapFileSize(MapLayer m)
	{
		Cursor c = null;
		long totallength = 0;

		String select = "SELECT SUM(filesize) FROM tiles WHERE mapname=?";
		String[] args = { String.valueOf(m.key) };
		try
		{
			c = database.rawQuery(select, args);
			c.moveToFirst();
			totallength = c.getLong(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return totallength;
	}

	public void clearAll()
	{
		try
		{

			if (database != null)
			{
				database.delete("tiles", null, null);
				// Runs after the delete, so if this statement fails the rows are already gone and
				// only the error is logged.
				database.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 0 WHERE name = 'tiles'");
			}

		}
		catch (SQLiteException e)
		{
			Log.e("TileDAO", "Error while deleting all tiles from tiles DB");
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
	{
		if (oldV < 18)
		{
			long start = System.currentTimeMillis();

			// The rename, recreate, copy and drop run in one transaction. If an exception occurs
			// it is never marked successful, so endTransaction rolls all of it back.
			db.beginTransaction();
			try
			{
				db.execSQL("ALTER TABLE tiles RENAME TO temp_tiles");
				db.execSQL(getCreateStatement());
				// INSERT OR REPLACE lets rows that share a map name and quadkey collapse to one
				// instead of breaking the new primary key.
				db.execSQL("INSERT OR REPLACE INTO tiles SELECT mapname, quadkey, filesize, timestamp FROM temp_tiles");
				db.execSQL("DROP TABLE IF EXISTS temp_tiles");
				db.setTransactionSuccessful();
			}
			catch (Exception ex)
			{
				Log.e("TileDAO", "Exception when upgrading tiles table", ex);
			}
			finally
			{
				db.endTransaction();
			}

			// Elapsed milliseconds are divided by 1000.0, so 1500 ms logs as 1.5 seconds.
			Log.d("TileDAO", "Database migration took " + (System.currentTimeMillis() - start) / 1000.0 + " seconds");
		}
	}

}
