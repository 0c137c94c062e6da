/*
 * Stores registered visit records from RegisteredVisited objects in the table
 * garvetor_registered_visited and reads them back. The instance comes from the service registry
 * under the table name and needs setDatabase before use. Without a database, clearAll, clearYear
 * and save do nothing, while findVisited returns an empty list because the failed access is
 * caught. save writes every field through replace and keeps the new row id in databaseId.
 * findVisited rebuilds objects and copies _id into databaseId, and clearYear removes one calendar
 * year of rows by their date column.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.storage2.SqlTable;

import java.util.ArrayList;
import java.util.Calendar;

import no.soldetec.ApplicationController;

/**
 * 
 * @brief DAO for the TT registration
 * 
 */
public final class RegisteredVisitedDao implements SqlTable {

	/**
	 * Get instance from registry
	 * @return the registration with visits DAO object
	 */
	public static RegisteredVisitedDao getInstance() {
		return ((RegisteredVisitedDao) ApplicationController.instance
				.getServiceRegistry().getService(
						"garvetor_registered_visited"));
	}

	public SQLiteDatabase database;


	@Override
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public String getTableName() {
		return "garvetor_registered_visited";
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	@Override
	public String getCreateStatement() {
		// _id is the first column, which findVisited relies on when it reads column 0; the
		// separate id column holds event.id.
		return "create table IF NOT EXISTS " + "garvetor_registered_visited"
				+ " ("
				+ "_id integer primary key autoincrement, "
				+ "id integer, "
				+ "competition_id integer, "
				+ "competition_title text, "
				+ "create_date integer, "
				+ "date integer, "
				+ "description integer, "
				+ "kommune integer, "
				+ "name text, "
				+ "nick_name text, "
				+ "points integer, "
				+ "turmaal_id integer, "
				+ "turmaal_kommune text, "
				+ "turmaal_navn text, "
				+ "user_id integer, "
				+ "visits integer"
				+ ")";
	}

	@Override
	public String[] getIndexStatements() {
		return new String[] {};
	}

	/**
	 * Clear all
	 */
	public void clearAll() {
		try {
			if (database != null) {
				database.delete("garvetor_registered_visited", null, null);
			}
		}
		catch (SQLiteException e) {
		}
	}

	/**
	 * Deletes the rows whose date falls inside the given year in the device's default time zone; a
	 * SQLiteException is swallowed.
	 */
	public void clearYear(int year) {
		try {
			if (database != null) {
				Calendar startYear = Calendar.getInstance();
				// clear() drops the current time first, so only the year, January (month 0) and
				// day 1 are set, and the time of day is midnight.
				startYear.clear();
				startYear.set(Calendar.YEAR, year);
				startYear.set(Calendar.DAY_OF_MONTH, 1);
				startYear.set(Calendar.MONTH, 0);
				long fromYear = startYear.getTimeInMillis();

				Calendar endYear = Calendar.getInstance();
				endYear.clear();
				endYear.set(Calendar.YEAR, year+1);
				endYear.set(Calendar.DAY_OF_MONTH, 1);
				endYear.set(Calendar.MONTH, 0);
				long toYear = endYear.getTimeInMillis();

				// For year Y the range runs from midnight on 1 January of Y up to, but not
				// including, midnight on 1 January of Y+1, with date compared as milliseconds; a
				// visit at that second midnight belongs to the next year.
				String whereClause = "date>=" + fromYear
						+ " AND date<" + toYear;
				database.delete("garvetor_registered_visited", whereClause, null);
			}
		}
		catch (SQLiteException e) {
		}
	}

	/**
	 * Find visited
	 * 
	 * @param whereClause to restrict the search
	 * @return A list of the registered visits
	 */
	public ArrayList<RegisteredVisited> findVisited(String whereClause) {
		ArrayList<RegisteredVisited> result = new ArrayList<RegisteredVisited>();
		Cursor cursor = null;
		try {
			// The clause is raw SQL with no bound arguments; null returns every row.
			cursor = database.query("garvetor_registered_visited", null,
					whereClause, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int rows = cursor.getCount();
				cursor.moveToFirst();

				for (int i = 0; i < rows; i++) {
					Long id = cursor.getLong(cursor.getColumnIndex("id"));
					Long competition_id = cursor.getLong(cursor.getColumnIndex("competition_id"));
					// the title column is read but not kept
					cursor.getString(cursor.getColumnIndex("competition_title"));
					Long create_date = cursor.getLong(cursor.getColumnIndex("create_date"));
					Long date = cursor.getLong(cursor.getColumnIndex("date"));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					String kommune = cursor.getString(cursor.getColumnIndex("kommune"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
					// getInt and getLong return primitives that are boxed here, so these values
					// are never null even when the column is.
					Integer points = cursor.getInt(cursor.getColumnIndex("points"));
					Long turmaal_id = cursor.getLong(cursor.getColumnIndex("turmaal_id"));
					Integer turmaal_kommune = cursor.getInt(cursor.getColumnIndex("turmaal_kommune"));
					String turmaal_navn = cursor.getString(cursor.getColumnIndex("turmaal_navn"));
					Long user_id = cursor.getLong(cursor.getColumnIndex("user_id"));
					Integer visits = cursor.getInt(cursor.getColumnIndex("visits"));


					RegisteredVisited newReg = new RegisteredVisited(id, competition_id, create_date, date, description,
							kommune, name, nick_name, points, turmaal_id, turmaal_kommune, turmaal_navn, user_id, visits);
					// Column 0 is _id, because a null column list returns the table's columns in
					// the order the create statement declares them.
					newReg.databaseId = cursor.getLong(0);
					result.add(newReg);

					// The cursor is not advanced past the last row; the loop count ends the walk.
					if (cursor.isLast() == false) {
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Log.e("TTRegisteredVisitedDAO", "Exception when getting registered visited");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * Update an existing or insert a new registered visit record
	 * 
	 * @param event registered visit to update
	 *            or insert
	 */
	public void save(RegisteredVisited event) {
		// Without a database nothing is written, and databaseId keeps its old value.
		if (database != null) {
			ContentValues values = new ContentValues();

			values.put("id", event.id);
			values.put("competition_id", event.competition_id );
			// the title column is filled with the competition id
			values.put("competition_title", event.competition_id );
			values.put("create_date", event.create_date );
			values.put("date", event.date );
			values.put("description", event.description );
			values.put("kommune", event.kommune );
			values.put("name", event.name );
			values.put("nick_name", event.nick_name );
			values.put("points", event.points );
			values.put("turmaal_id", event.turmaal_id );
			values.put("turmaal_kommune", event.turmaal_kommune );
			values.put("turmaal_navn", event.turmaal_navn );
			values.put("user_id", event.user_id );
			values.put("visits", event.visits );

			// replace() returns the row id of the written row, or -1 if it fails; a valid
			// row id is stored in event.databaseId.
			long newId = database.replace("garvetor_registered_visited", null, values);
			if (newId != -1) {
				event.databaseId = newId;
			}
		}
	}
}
