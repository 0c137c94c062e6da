/*
 * Maps family members between FamilyMember objects and the SQLite table tellturfamily. Callers get
 * the shared instance from getInstance, and setDatabase must give it an open database before any
 * reads or writes. Until then, clearAll and update do nothing, and findMembers returns an empty
 * list because the null access is caught. findMembers turns rows into objects, getMainMember
 * narrows the result to mainmember=1, and update writes an object back by its _id.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.storage2.SqlTable;

import java.util.ArrayList;

import no.soldetec.ApplicationController;

/**
 * 
 * @brief DAO for the Family members
 * 
 */
public final class FamilyDao implements SqlTable {
	/**
	 * Get an instance from the registry
	 * @return an instance of the DAO
	 */
	public static FamilyDao getInstance() {
		// Looks up the service stored under the same name as the table; if that entry is of
		// another type, the cast throws ClassCastException.
		return ((FamilyDao) ApplicationController.instance
				.getServiceRegistry().getService(
						"tellturfamily"));
	}
	
	public SQLiteDatabase database;

	@Override
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public String getTableName() {
		return "tellturfamily";
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Databases older than version 15 get the full table, which already holds yearofbirth and
		// friluftsraaduuid.
		if (oldVersion < 15) {
			
			database
			.execSQL("create table IF NOT EXISTS tellturfamily (_id integer primary key autoincrement, nickname text, userid integer, mainmember integer, bedriftid integer, partoftrip integer, yearofbirth text, friluftsraaduuid text)");
		}

		if (oldVersion < 30) {
			// When the table was just created above, yearofbirth already exists, so the first
			// ALTER throws, the second is skipped and the catch only logs; an older table that has
			// neither column gains both.
			try {
				database.execSQL("ALTER TABLE tellturfamily ADD COLUMN yearofbirth text");
				database.execSQL("ALTER TABLE tellturfamily ADD COLUMN friluftsraaduuid text");
			}
			catch (SQLException e) {
				Log.e(FamilyDao.class.getSimpleName(), "yearofbirth or friluftsraad already exist in table", e);
			}

		}
	}
	
	@Override
	public String getCreateStatement() {
		return "create table IF NOT EXISTS tellturfamily (_id integer primary key autoincrement, nickname text, userid integer, mainmember integer, bedriftid integer, partoftrip integer, yearofbirth text, friluftsraaduuid text)";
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
				// A null where clause deletes every row; a SQLiteException is swallowed and leaves
				// the table as it was.
				database.delete("tellturfamily", null, null);
			}
		}
		catch (SQLiteException e) {
		}
	}
	
	/**
	 * Find family members 
	 * 
	 * @param whereClause
	 *            to restrict the search
	 * @return A list of the found family members
	 */
	public ArrayList<FamilyMember> findMembers(String whereClause) {
		ArrayList<FamilyMember> result = new ArrayList<FamilyMember>();
		Cursor cursor = null;
		try {
			// The clause goes in as raw SQL with no bound arguments; null selects every row.
			cursor = database.query("tellturfamily", null, whereClause, null,
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int rows = cursor.getCount();
				cursor.moveToFirst();

				for (int i = 0; i < rows; i++) {
					// nickname text, userid integer, mainmember integer, partoftrip integer, yearofbirth text, friluftsraaduuid text
					Integer bedriftId = null;
					// bedriftid stays null when the column is NULL, because getInt would give 0
					// and make an absent value look like id 0.
					int bedriftIdIndex = cursor.getColumnIndex("bedriftid");
					if ( !cursor.isNull(bedriftIdIndex) ) {
						bedriftId = cursor.getInt(bedriftIdIndex);
					}
					FamilyMember newMember = new FamilyMember(
							cursor.getLong(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("nickname")),
							cursor.getInt(cursor.getColumnIndex("userid")),
							cursor.getInt(cursor.getColumnIndex("mainmember")) == 1,
							bedriftId,
							cursor.getString(cursor.getColumnIndex("yearofbirth")),
							cursor.getString(cursor.getColumnIndex("friluftsraaduuid")));

					// partoftrip is set after construction because the constructor has no
					// parameter for it.
					newMember.partOfTrip = cursor.getInt(cursor
							.getColumnIndex("partoftrip")) == 1;
					
					result.add(newMember);
					
					if (cursor.isLast() == false) {
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Log.e("GarvetorFamilyDAO", "Exception when getting family members");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * @return main member
	 */
	public FamilyMember getMainMember() {
		// When more than one row has mainmember=1, the first one returned is used; with none, or
		// when the query fails, the result is null.
		ArrayList<FamilyMember> members = findMembers("mainmember=1");
		if (members.size() > 0) {
			return members.get(0);
		}
		return null;
	}


	/**
	 * Update existing family member (editing)
	 * 
	 * @param familyMember to update
	 */
	public void update(FamilyMember familyMember) {
		if (database != null) {
			ContentValues values = new ContentValues();

			values.put("nickname", familyMember.nickname);
			values.put("userid", familyMember.userId);
			// Booleans are stored as 1 or 0, and findMembers turns only a stored 1 back into true.
			values.put("mainmember", familyMember.mainMember?1:0);
			values.put("bedriftid", familyMember.bedriftId);
			values.put("partoftrip", familyMember.partOfTrip?1:0);
			values.put("yearofbirth", familyMember.yearOfBirth);
			values.put("friluftsraaduuid", familyMember.friluftsraadUuid);

			// Matches the row by _id; if no row matches, nothing changes and nothing is reported.
			database.update("tellturfamily", values, "_id = '" + familyMember.id + "'", null);
		}
	}
	
	
}
