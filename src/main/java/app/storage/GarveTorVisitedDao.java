/*
 * Records visited destinations in the table tellturvisited and answers whether a destination was
 * visited since local midnight. A unique index on dest_id keeps at most one row per destination.
 * The instance comes from the service registry and needs setDatabase before use, and clearAll
 * empties the table. onUpgrade below version 22 builds the same table and index as the create and
 * index statements.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.fragment.app.StatelessCallback;

import app.storage2.SqlTable;

import java.util.ArrayList;
import java.util.Calendar;

import no.soldetec.ApplicationController;

/**
 * 
 * @brief DAO for the visited destinations
 * 
 */
public final class GarveTorVisitedDao implements SqlTable {
	/**
	 * get instance of data access object from ApplicationController
	 */
	public static GarveTorVisitedDao getInstance()
	{
		return ((GarveTorVisitedDao) ApplicationController.instance
				.getServiceRegistry().getService("tellturvisited"));
	}

	public SQLiteDatabase database;

	@Override
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public String getTableName() {
		return "tellturvisited";
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < 22) {
			database
					.execSQL("create table IF NOT EXISTS tellturvisited (_id integer primary key autoincrement, dest_id text, visitedtime integer)");
			database.execSQL("create UNIQUE INDEX if not exists tellturvisited_destid_idx ON tellturvisited(dest_id)");
		}
	}

	@Override
	public String getCreateStatement() {
		return "create table IF NOT EXISTS tellturvisited (_id integer primary key autoincrement, dest_id text, visitedtime integer)";
	}

	@Override
	public String[] getIndexStatements() {
		return new String[] { "create UNIQUE INDEX if not exists tellturvisited_destid_idx ON tellturvisited(dest_id)" };
	}


	/**
	 * Clear all
	 */
	public void clearAll() {
		try {
			if (database != null) {
				database.delete("tellturvisited", null, null);
			}
		}
		catch (SQLiteException e) {
		}
	}

	/**
	 * Find visited today by id
	 *
	 * @param id destination id
	 * @return If visited today
	 */
	public boolean hasVisitedToday(String id) {
		// Calendar.getInstance uses the device's default time zone, so zeroing the hour, minute,
		// second and millisecond gives the start of today there; at 14:30, for example, the bound
		// moves back 14.5 hours.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The destination id is bound through the ? argument, while the midnight value is a long
		// written straight into the SQL and compared with visitedtime as milliseconds.
		String whereClause = "dest_id = ? AND visitedtime >= " + calendar.getTimeInMillis();

		ArrayList<StatelessCallback> result = new ArrayList<StatelessCallback>();
		Cursor cursor = null;
		try {
			cursor = database.query("tellturvisited", null, whereClause, new String[] { id }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int rows = cursor.getCount();
				cursor.moveToFirst();

				for (int i = 0; i < rows; i++) {
					Object sharedValue = StatelessCallback.INSTANCE;
					// the row's columns are read but not kept
					cursor.getLong(cursor.getColumnIndex("_id"));
					cursor.getString(cursor.getColumnIndex("dest_id"));
					cursor.getLong(cursor.getColumnIndex("visitedtime"));

					// One element is added for each matching row, so the answer reduces to whether
					// the query matched at least one row.
					result.add(new StatelessCallback());

					if (!cursor.isLast()) {
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Log.e("GarveTorVisitedDAO", "Exception when getting visited destinations");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Also returns false when the query throws, for example when no database was set and the
		// call on null fails inside the try.
		return result.size() > 0;
	}

}
