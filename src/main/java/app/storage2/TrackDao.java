/*
 * Stores track headers in the tracks table and converts them to and from BaseTrack objects, while
 * their points go through trackIndex, which the insert, update, delete and query calls drive
 * alongside the header row. Both database and trackIndex are set from outside, and most methods
 * silently do nothing while database is null. Queries read columns by position, so the column
 * order in getCreateStatement is part of the contract. Visibility changes on a track are pushed
 * down the metadata form hierarchy to child points, child tracks and linked media through the
 * service registry's providers.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ApplicationModel;
import app.sync.SyncState;
import app.track.MultiLineFeature;
import app.track.BaseTrack;
import util.CategoryUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;

public final class TrackDao implements SqlTable
{
	public TrackPointTable trackIndex;
	public SQLiteDatabase database;

	/**
	 * Looks up the instance registered under the "tracks" provider key; the cast throws if another
	 * type is registered there.
	 */
	public static TrackDao getInstance()
	{
		return (TrackDao) ApplicationController.instance.getServiceRegistry().getProvider("tracks");
	}

	/**
	 * Column names differ from field names: label goes to datatable, opacity to code and editable
	 * to implicitvisible. The new row id is stored on the track before insertPoints runs, and -1
	 * is returned when no database is set.
	 */
	public long insertTrack(BaseTrack track)
	{
		if (database != null)
		{
			ContentValues values = new ContentValues();
			values.put("name", track.name);
			values.put("datatable", track.label);
			values.put("code", track.opacity);
			values.put("state", track.state.ordinal());
			values.put("visible", track.visible);
			values.put("timestamp", track.startTime);
			values.put("implicitvisible", track.editable);
			values.put("recordingstate", CategoryUtil.toDbValue(track.recordingState));
			values.put("distance", track.totalDistance);
			values.put("numpoints", track.getPointCount());
			values.put("duration", track.getTimeSpan());

			track.trackId = this.database.insert("tracks", null, values);
			trackIndex.insertPoints(track);

			return track.trackId;
		}
		return -1;
	}

	/**
	 * where is raw SQL without arguments, or null for all rows. Each row becomes a
	 * MultiLineFeature. Afterwards either the full point checks run or only the first point is
	 * loaded. Point-loading errors are caught separately, so the headers already read are still
	 * returned.
	 */
	public ArrayList<BaseTrack> queryTracks(String where, boolean includePoints)
	{
		ArrayList<BaseTrack> tracks = new ArrayList<BaseTrack>();
		if (database != null)
		{
			Cursor cRes = null;
			try
			{

				cRes = database.query("tracks", null, where, null, null, null, null);
				if (cRes != null && cRes.getCount() > 0)
				{
					int count = cRes.getCount();

					cRes.moveToFirst();
					Field.LineStyle.values();
					SyncState[] states = SyncState.values();
					int[] recordingStates = CategoryUtil.createValueArray(3);

					for (int i = 0; i < count; i++)
					{
						BaseTrack track = new MultiLineFeature();
						// Positions 0 to 8 follow the column order of getCreateStatement. The code
						// column feeds the sort order, state is stored as an ordinal, and the
						// flags are stored as 0/1.
						track.trackId = cRes.getLong(0);
						track.name = cRes.getString(1);
						track.label = cRes.getString(2);
						track.setSortOrder(cRes.getInt(3));
						track.state = states[cRes.getInt(4)];
						track.visible = cRes.getInt(5) == 1;
						track.startTime = cRes.getLong(6);
						track.editable = cRes.getInt(7) == 1;
						// The stored recordingstate must be a valid index into recordingStates.
						track.recordingState = recordingStates[cRes.getInt(8)];

						tracks.add(track);
						// Guards the move so the cursor never steps past the final row.
						if (!cRes.isLast())
						{
							cRes.moveToNext();
						}
					}
				}

				try
				{
					if (includePoints)
					{
						for (BaseTrack t : tracks)
						{
							trackIndex.checkLoopClosed(t);
							t.getPointCount();
						}
					}
					else
					{
						for (BaseTrack t : tracks)
						{
							trackIndex.loadFirstPoint(t);
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			finally
			{
				if (cRes != null)
				{
					cRes.close();
				}
			}
		}
		return tracks;
	}

	@Override
	public String getCreateStatement()
	{
		// Adding or reordering columns here shifts the positional reads in queryTracks.
		return "create table tracks (_id integer primary key autoincrement, name text, datatable text, code text, state integer, visible integer, timestamp integer,implicitvisible integer DEFAULT 1,recordingstate integer  DEFAULT 0,distance real,numpoints integer,duration integer)";
	}

	@Override
	public String getTableName()
	{
		return "tracks";
	}

	@Override
	public String[] getIndexStatements()
	{
		return new String[0];
	}

	@Override
	public void setDatabase(SQLiteDatabase db)
	{
		this.database = db;
	}

	public boolean deleteTrack(long id)
	{
		boolean ret = false;
		try
		{
			if (database != null)
			{
				// Points are deleted first. If either delete throws SQLiteException, false is
				// returned; true is returned only when a tracks row was actually removed.
				trackIndex.deleteByTrackId(id);
				ret = database.delete("tracks", "_id=" + id, null) > 0;
			}
		}
		catch (SQLiteException e)
		{
			// a failed delete is reported as false
		}
		return ret;
	}

	public BaseTrack getTrack(long id)
	{
		// Loads the track with its points and returns null when no row has this id.
		ArrayList<BaseTrack> r = queryTracks("_id=" + id, true);
		if (r.size() > 0)
		{
			return r.get(0);
		}
		return null;
	}

	public ArrayList<BaseTrack> getTracksForTable(boolean includePoingLight, String datatable, String where)
	{

		// Example: a null where with datatable "Birds" gives datatable='Birds' AND
		// recordingstate=0, so only tracks with recording state 0 are returned.
		if (where == null)
		{
			where = "datatable='";
		}
		else
		{
			where = where + " AND datatable='";
		}
		where += datatable + "' AND " + "recordingstate=0";

		return queryTracks(where, includePoingLight);
	}

	public ArrayList<BaseTrack> getTracksForTables(ArrayList<String> dataTables, String where)
	{
		// Example: where "visible=1" with tables A and B gives visible=1 AND (datatable='A' OR
		// datatable='B'). Points are not loaded in full.
		if (where == null)
		{
			where = "(";
		}
		else
		{
			where = where + " AND (";
		}

		for (int i = 0; i < dataTables.size(); i++)
		{
			if (i != 0)
			{
				where += " OR ";
			}
			where += "datatable='" + dataTables.get(i) + "'";
		}

		where += ")";

		return queryTracks(where, false);
	}

	/**
	 * Finds the registration whose shapeId is this track's id, then walks the child themes of its
	 * form. Point children get their point rows updated. Line and polygon children get their track
	 * row updated and are recursed into. Shapeless or unknown child forms are skipped.
	 */
	public void propagateVisibility(String dataTable, long id, boolean visible)
	{
		ApplicationModel model = ApplicationController.instance.getServiceRegistry();
		MetadataModel metaDataModel = model.metadata;

		Form tableForm = metaDataModel.getFormFromTableName(dataTable);

		RegistrationsDao rdao = (RegistrationsDao) model.getProvider(dataTable);
		long shapeId = rdao.findIdWhere("shapeId = " + id);

		List<ChildTheme> childThemes = tableForm.getChildThemes();
		if (childThemes != null)
		{
			for (ChildTheme childTheme : childThemes)
			{

				Form childForm = metaDataModel.getFormFromTableName(childTheme.getFormTableName());
				if (childForm == null)
				{
					continue;
				}

				if (childForm.getShape() == Form.Shape.none)
				{
					continue;
				}

				RegistrationsDao shapeRdao = (RegistrationsDao) model.getProvider(childTheme.getFormTableName());

				if (childForm.getShape() == Form.Shape.point)
				{

					ArrayList<ShapeRow> visibilities = shapeRdao.queryShapeVisibilities(shapeId, dataTable, childTheme.getLocalFKColumn(), "points");
					PointDao pdao = (PointDao) model.getProvider("points");

					// A child stays shown only if both its own flag and the parent's new state are
					// set, so a hidden row under a shown parent passes false.
					for (ShapeRow row : visibilities)
					{
						pdao.setImplicitVisible(row.id, visible);
						// only keep the current visibility state
						pdao.updateChildVisibility(childForm.getTableName(), row.id, row.visible && visible);
					}
				}
				else if (childForm.getShape() == Form.Shape.polyline || childForm.getShape() == Form.Shape.polygon)
				{
					ArrayList<ShapeRow> visibilities = shapeRdao.queryShapeVisibilities(shapeId, dataTable, childTheme.getLocalFKColumn(), "tracks");
					for (ShapeRow row : visibilities)
					{
						setImplicitVisible(row.id, visible);
						// only keep the current visibility state
						propagateVisibility(childForm.getTableName(), row.id, row.visible && visible);
					}
				}
			}
		}

		// Media rows linked to this registration have their points' implicit visibility set as
		// well, except when the table is Media itself.
		if (!dataTable.equals("Media"))
		{
			RegistrationsDao mdao = (RegistrationsDao) model.getProvider("Media");
			ArrayList<ShapeRow> mediaVisibilities = mdao.queryShapeVisibilities(shapeId, dataTable, null, "points");
			PointDao pdao = (PointDao) model.getProvider("points");

			for (ShapeRow row : mediaVisibilities)
			{
				pdao.setImplicitVisible(row.id, visible);
			}
		}
	}

	/**
	 * The track's own flag is written first, then the change is pushed to its children as implicit
	 * visibility.
	 */
	public void setVisibility(String dataTable, long id, boolean visible)
	{
		if (this.database != null)
		{
			String where = "_id = " + id;
			ContentValues values = new ContentValues();
			values.put("visible", visible ? 1 : 0);
			database.update("tracks", values, where, null);
			propagateVisibility(dataTable, id, visible);
		}
	}

	/**
	 * A null code updates every track of the table; otherwise only tracks with that code are
	 * updated. No propagation to children happens here.
	 */
	public void setVisibilityByDataTable(String table, Integer code, boolean visible)
	{
		if (this.database != null)
		{
			String where = "datatable = ?";
			if (code != null)
			{
				where += " AND code = " + code;
			}
			ContentValues values = new ContentValues();
			values.put("visible", visible ? 1 : 0);

			database.update("tracks", values, where, new String[] { String.valueOf(table) });
		}
	}

	public void setVisibilityByCode(String dataTable, int code, boolean visible)
	{
		if (this.database != null)
		{
			// dataTable is matched exactly, including letter case.
			String where = "datatable = ? AND code = " + code;
			ContentValues values = new ContentValues();
			values.put("visible", visible ? 1 : 0);

			database.update("tracks", values, where, new String[] { String.valueOf(dataTable) });
		}
	}

	/**
	 * Uses the same column mapping as insertTrack. With updatePoints, the stored points are
	 * deleted and rewritten before the header row is updated.
	 */
	public void updateTrack(BaseTrack track, boolean updatePoints)
	{
		if (this.database != null)
		{
			ContentValues values = new ContentValues();
			values.put("name", track.name);
			values.put("datatable", track.label);
			values.put("code", track.opacity);
			values.put("state", track.state.ordinal());
			values.put("visible", track.visible);
			values.put("timestamp", track.startTime);
			values.put("implicitvisible", track.editable);
			values.put("recordingstate", CategoryUtil.toDbValue(track.recordingState));
			values.put("distance", track.totalDistance);
			values.put("numpoints", track.getPointCount());
			values.put("duration", track.getTimeSpan());

			if (updatePoints)
			{
				trackIndex.deleteByTrackId(track.trackId);
				trackIndex.insertPoints(track);
			}

			database.update("tracks", values, "_id=" + track.trackId.longValue(), null);
		}

	}

	/**
	 * Example: datatable "X" with a state of ordinal 2 runs SELECT COUNT(_id) FROM tracks WHERE
	 * datatable=? AND state=2, while a null datatable counts across every table. Returns -1
	 * without a database; query errors propagate after the cursor is closed.
	 */
	public int countTracks(String datatable, SyncState state)
	{
		int num = -1;
		if (database != null)
		{
			String sql = "SELECT COUNT(_id) FROM tracks";

			String where = null;
			String[] args = null;
			if (datatable != null)
			{
				where = "WHERE datatable=? AND state=" + state.ordinal();
				args = new String[] { datatable };
			}
			else if (datatable == null)
			{
				where = "WHERE state=" + state.ordinal();
			}

			if (where != null)
			{
				sql += " " + where;
			}

			Cursor cRes = null;
			try
			{
				cRes = database.rawQuery(sql, args);
				cRes.moveToFirst();
				return cRes.getInt(0);
			}
			finally
			{
				if (cRes != null)
				{
					cRes.close();
				}
			}
		}
		return num;
	}

	/**
	 * where is raw SQL, and a null where updates every track.
	 */
	public void updateCode(int code, String where)
	{
		if (this.database != null)
		{
			ContentValues values = new ContentValues();
			values.put("code", code);
			database.update("tracks", values, where, null);
		}
	}

	/**
	 * Sets the code on tracks whose id appears as shapeId in the rows of shapeTable that match
	 * where. The where clause may use the alias j for shapeTable and p for tracks.
	 */
	public void updateCodeForShapeTable(int code, String shapeTable, String where)
	{
		if (this.database != null)
		{
			where = "_id IN (SELECT j.shapeId FROM " + shapeTable + " j JOIN tracks p ON j.shapeid=p._id " + "WHERE " + where + ")";

			ContentValues values = new ContentValues();
			values.put("code", code);
			database.update("tracks", values, where, null);
		}
	}

	public void setImplicitVisible(long id, boolean implicitVisibility)
	{
		if (this.database != null)
		{
			String where = "_id = " + id;
			ContentValues values = new ContentValues();
			values.put("implicitvisible", implicitVisibility ? 1 : 0);
			this.database.update("tracks", values, where, null);
		}
	}

	/**
	 * A null code removes every track of the table; otherwise only tracks with that code are
	 * removed.
	 */
	public void deleteByDataTable(String datatable, Integer code)
	{
		if (database != null)
		{
			String where = "datatable=?";
			if (code != null)
			{
				where += " AND code = " + code;
			}
			int res = database.delete("tracks", where, new String[] { String.valueOf(datatable) });
			Log.d(TrackDao.class.getSimpleName(), "Deleted " + res + " from tracks table ");
		}
	}

	/**
	 * Stores one less than the value passed, so 2 is written as 1.
	 */
	public void decrementRecordingState(long id, int newRecordingState)
	{
		if (this.database != null)
		{
			String where = "_id=" + id;
			ContentValues values = new ContentValues();
			values.put("recordingstate", newRecordingState - 1);
			this.database.update("tracks", values, where, null);
		}
	}

	/**
	 * Each column is added in its own try, so a column that already exists is logged and the
	 * remaining additions still run. Upgrading from version 10 adds all four columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 11)
		{
			try
			{
				db.execSQL("ALTER TABLE tracks ADD COLUMN recordingstate integer DEFAULT 0");
			}
			catch (SQLException ex)
			{
				Log.i("TRackDAO", "recordingstate column already exist in tracks");
			}

		}
		if (oldVersion < 37)
		{
			try
			{
				db.execSQL("ALTER TABLE tracks ADD COLUMN duration integer");
			}
			catch (SQLException ex)
			{
				Log.i("TRackDAO", "duration column already exist in tracks");
			}
			try
			{
				db.execSQL("ALTER TABLE tracks ADD COLUMN distance real");
			}
			catch (SQLException ex)
			{
				Log.i("TRackDAO", "distance column already exist in tracks");
			}
			try
			{
				db.execSQL("ALTER TABLE tracks ADD COLUMN numpoints integer");
			}
			catch (SQLException ex)
			{
				Log.i("TRackDAO", "numpoints column already exist in tracks");
			}

		}

	}

	/**
	 * queryTracks maps the stored ordinal back through SyncState.values(), so the enum order must
	 * stay stable.
	 */
	public void setState(long id, SyncState state)
	{
		if (this.database != null)
		{
			String where = "_id=" + id;
			ContentValues values = new ContentValues();
			values.put("state", state.ordinal());
			this.database.update("tracks", values, where, null);
		}
	}

}
