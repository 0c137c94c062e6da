/*
 * Reads and writes map points (Poi markers) in the "points" table and supplies that table's
 * create, index and upgrade statements through SqlTable. The database arrives through setDatabase,
 * and every method leaves the table untouched when it is null, returning -1, an empty list or null
 * as its result. Each Poi that is read, inserted or updated is passed to cache.drawMarker, so the
 * cache must be set before those calls. A point has an explicit visible flag and an
 * implicitvisible flag inherited from its parent. setVisible writes the first and then walks child
 * forms through RegistrationsDao and TrackDao to set the second on points, tracks and Media rows.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.map.GeoPoint;
import app.markers.Poi;
import app.markers.PoiMarkerFactory;
import app.layers.LayerCatalog;
import app.sync.SyncState;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;

public final class PointDao implements SqlTable {
	
	/** The cache. */
	public PoiMarkerFactory cache;
	
	/** The database. */
	public SQLiteDatabase database;
	/**
	 * Fetches whatever provider is registered under "points"; the cast fails if it is not a
	 * PointDao.
	 */
	public static PointDao getInstance() {
		return (PointDao)ApplicationController.instance.getServiceRegistry().getProvider("points");
	}
	
	/**
	 * Count points.
	 * 
	 * @param whereClause
	 *            the where clause
	 * @return the int
	 */
	public int countPoints(String whereClause) {
		// whereClause is raw SQL placed after WHERE: "visible=1" gives "SELECT COUNT(_id) FROM
		// points WHERE visible=1". A COUNT query always yields one row, so moveToFirst then
		// getInt(0) reads the total.
		if (database != null) {
			String querystring;
			if (whereClause != null) {
				querystring = "SELECT COUNT(_id) FROM points WHERE " + whereClause;
			} else {
				querystring = "SELECT COUNT(_id) FROM points";
			}

			Cursor cursor = null;
			try {
				cursor = database.rawQuery(querystring, null);
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				return count;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return -1;
	}

	/**
	 * Count points by state.
	 * 
	 * @param table
	 *            the table
	 * @param syncState
	 *            the sync state
	 * @return the int
	 */
	public int countPointsByState(String table, SyncState syncState) {
		if (database != null) {
			String querystring;
			Cursor cursor = null;
			String whereClause = null;
			String[] args = null;
			if (table != null) {
				// The state is stored as an ordinal, so syncState must not be null. Table "Trees"
				// with ordinal 2 runs "...WHERE datatable=? AND state=2" and binds "Trees" as the
				// argument.
				whereClause = "WHERE datatable=? AND state=" + syncState.ordinal();
				args = new String[] { table };
			} else {
				if (table == null) {
					whereClause = "WHERE state=" + syncState.ordinal();
				}
			}
			if (whereClause != null) {
				querystring = "SELECT COUNT(_id) FROM points " + whereClause;
			} else {
				querystring = "SELECT COUNT(_id) FROM points";
			}
			try {
				cursor = database.rawQuery(querystring, args);
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				return count;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return -1;

	}

	/**
	 * Delete points in table.
	 */
	public void deleteByDatatable(String datatable) {
		try {
			if (database != null) {
				// The datatable column holds Poi.description, as written by insert and update. A
				// failure is logged, not thrown.
				database.delete("points", "datatable=?", new String[] { String.valueOf(datatable) });
			}
		} catch (SQLiteException ex) {
			Log.e("PoiDAO", "Exception when deleting POIs of datatable " + datatable, ex);
		}
	}

	public void deleteById(Long id) {
		try {
			if (database != null) {
				database.delete("points", "_id=" + id, null);
			}
		} catch (SQLiteException e) {
			Log.e("PoiDAO", "Exception when deleting POI " + id, e);
		}
	}

	public Poi findById(long id) {
		String query = "SELECT * FROM points WHERE _id=" + id;
		// Goes through queryPoints, so a found point is also drawn by the cache; no row, or a
		// failed query, gives null.
		List<Poi> pois = queryPoints(query, null);
		if (pois.size() > 0) {
			return pois.get(0);
		}
		return null;
	}

	/**
	 * Sets the visibility of a point and propagates it to its child shapes.
	 */
	public void setVisible(String callback, long markerId, boolean visible) {
		// callback is the name of the form table that owns this point, passed on as
		// parentTableName. The explicit flag is written first, and the same value is then pushed
		// to children as their implicit flag.
		if (database != null) {
			String whereClause = "_id = " + markerId;
			ContentValues values = new ContentValues();
			values.put("visible", visible ? 1 : 0);

			database.update("points", values, whereClause, null);

			updateChildVisibility(callback, markerId, visible);
		}
	}

	/**
	 * Finds the registration row whose shapeId is this shape, then loads the rows of each child
	 * form linked to it through the theme's local foreign key column. Hiding a parent sets each
	 * child's implicitvisible to false and passes false & child.visible = false further down.
	 * Showing a parent whose child has visible=false makes that child implicitly visible but
	 * passes false to the grandchildren. Recursion follows the form hierarchy down to forms with
	 * no child themes.
	 */
	public void updateChildVisibility(final String parentTableName, final long parentShapeId, final boolean parentVisible) {
		LayerCatalog registry = ApplicationController.instance.getServiceRegistry();
		MetadataModel metadata = registry.metadata;

		Form parentForm = metadata.getFormFromTableName(parentTableName);
		RegistrationsDao registrationsDao = (RegistrationsDao)registry.getProvider(parentTableName);
		long parentId = registrationsDao.findIdWhere("shapeId = " + parentShapeId);

		List<ChildTheme> childThemes = parentForm.getChildThemes();
		if (childThemes != null) {
			for (ChildTheme theme : childThemes) {
				Form childForm = metadata.getFormFromTableName(theme.getFormTableName());
				// Child forms without a shape have no point or track rows to update.
				if (childForm == null || childForm.getShape() == Form.Shape.none) {
					continue;
				}
				RegistrationsDao childDao = (RegistrationsDao)registry.getProvider(theme.getFormTableName());

				if (childForm.getShape() == Form.Shape.point) {
					// Point-shaped children are updated here and recursed into through this same
					// method.
					ArrayList<ShapeRow> shapeVisibilities = childDao.queryShapeVisibilities(parentId, parentTableName, theme.getLocalFKColumn(), "points");
					for (ShapeRow c : shapeVisibilities) {
						setImplicitVisible(c.id, parentVisible);
						updateChildVisibility(childForm.getTableName(), c.id, parentVisible & c.visible);
					}
				} else if (childForm.getShape() == Form.Shape.polyline || childForm.getShape() == Form.Shape.polygon) {
					// Line and area children live in the tracks table, so TrackDao sets their flag
					// and continues the propagation.
					final ArrayList<ShapeRow> shapeVisibilities = childDao.queryShapeVisibilities(parentId, parentTableName, theme.getLocalFKColumn(), "tracks");
					TrackDao trackDao = (TrackDao)registry.getProvider("tracks");
					for (ShapeRow c : shapeVisibilities) {
						trackDao.setImplicitVisible(c.id, parentVisible);
						trackDao.propagateVisibility(childForm.getTableName(), c.id, parentVisible & c.visible);
					}
				}
			}

		}
		if (!parentTableName.equals("Media")) {
			// Media is considered child of all tables that are not media itself
			RegistrationsDao childDao = (RegistrationsDao)registry.getProvider("Media");
			// A null foreign key column is passed for Media, and only the flag is set, with no
			// recursion below Media rows.
			ArrayList<ShapeRow> shapeVisibilities = childDao.queryShapeVisibilities(parentId, parentTableName, null, "points");
			for (ShapeRow c : shapeVisibilities) {
				setImplicitVisible(c.id, parentVisible);
			}
		}
	}

	public void setVisibleByDatatableAndCode(final String datatable, final int visibleCode, final boolean visible) {

		// Changes the explicit flag of every point in the datatable whose code (Poi.order) equals
		// visibleCode.
		if (database != null) {
			// datatable is matched exactly, including letter case.
			final String whereClause = "datatable = ?" + " AND code = "
					+ visibleCode;
			ContentValues values = new ContentValues();
			values.put("visible", visible ? 1 : 0);
			database.update("points", values, whereClause, new String[] { String.valueOf(datatable) });
		}
	}

	public void setImplicitVisible(long markerId, boolean visible) {
		// Only the inherited flag changes, so a point's own visible choice survives when its
		// parent is shown or hidden.
		if (database != null) {
			String whereClause = "_id = " + markerId;
			ContentValues values = new ContentValues();
			values.put("implicitvisible", visible ? 1 : 0);
			database.update("points", values, whereClause, null);
		}
	}

	/**
	 * Gives the point the colour its marker is drawn in, stored as a "#AARRGGBB" string in the
	 * color column.
	 */
	public void updateStyle(String datatable, long markerId, int color) {
		if (database != null) {
			ContentValues values = new ContentValues();
			// %08X writes all 32 bits as unsigned hex, padded to eight digits: 0xFF00FF00 becomes
			// "#FF00FF00" and 0xFF becomes "#000000FF". queryPoints reads this column back into
			// Poi.iconName.
			values.put("color", String.format("#%08X", color));
			database.update("points", values, "datatable = ? AND _id = ?", new String[] { datatable, String.valueOf(markerId) });
		}
	}

	public void updateNavigateTo(final Poi p) {
		// A null Poi is ignored as well as a missing database.
		if (database != null && p != null) {

			ContentValues values = new ContentValues();
			values.put("navigateto", p.navigateTo ? 1 : 0);
			database.update("points", values, "_id=" + p.id, null);
		}
	}

	public void updateState(long id, SyncState state) {
		if (database != null) {
			ContentValues values = new ContentValues();
			// queryPoints maps the number back by indexing SyncState.values(), so reordering the
			// enum constants would change the meaning of stored rows.
			values.put("state", state.ordinal());
			database.update("points", values, "_id=" + id, null);
		}
	}

	public void update(Poi poi) {
		// Mirrors insert except for color, which is not written, so a colour set by updateStyle is
		// kept. Altitude 12.3456 is stored as round(12345.6) = 12346, and NaN is stored as NULL.
		cache.drawMarker(poi);
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("name", poi.name);
			values.put("datatable", poi.description);
			values.put("code", poi.order);
			values.put("state", poi.state.ordinal());
			values.put("visible", poi.visible);
			values.put("latitude", poi.locationInfo.coordinate.y);
			values.put("longitude", poi.locationInfo.coordinate.x);
			values.put("altitude", Double.isNaN(poi.locationInfo.coordinate.z) ? null : Math.round(poi.locationInfo.coordinate.z * 1000.0));
			values.put("timestamp", poi.timestamp);
			values.put("navigateto", poi.navigateTo ? 1 : 0);
			values.put("selected", poi.selected ? 1 : 0);
			values.put("merkatorquadkey", poi.quadKey);
			values.put("implicitvisible", poi.implicitVisible);

			database.update("points", values, "_id=" + poi.id, null);
		}
	}

	public void setSelected(final Poi p, boolean value) {
		if (database != null) {
			// Selecting a point first resets every row currently stored with selected=1, so at
			// most one stays selected. The row for p then gets p.selected, not value.
			if (value) {
				// Reset all selected markers
				final ContentValues values2 = new ContentValues();
				values2.put("selected", Boolean.toString(false));
				final String whereClause2 = "selected= 1";

				database.update("points", values2, whereClause2, null);

			}

			if (p != null) {
				final ContentValues values = new ContentValues();
				values.put("selected", p.selected ? 1 : 0);
				database.update("points", values, "_id=" + p.id, null);
			}
		}
	}

	public void updateCodeForShapes(final int atLevel, final String childTable, final String whereCondition) {

		if (database != null) {
			// childTable and whereCondition are raw SQL, and the condition may use aliases j and
			// p. Level 3 with condition "p.visible=1" sets code=3 on every visible point that is a
			// shape of a childTable row.
			final String whereClause = "_id IN (SELECT j.shapeId FROM " + childTable
					+ " j JOIN points p ON j.shapeid=p._id" + " WHERE " + whereCondition
					+ ")";
			final ContentValues values = new ContentValues();
			values.put("code", atLevel);
			database.update("points", values, whereClause, null);
		}
	}

	/**
	 * Sets the database used by this implementation
	 */
	@Override
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Each step runs only when upgrading from an older version. From 5 both run: altitudes are
		// rescaled, then color is added. From 10 only color is added.
		if (oldVersion < 8) {
			// store altitude scaled by 1000
			database.execSQL("update points SET altitude=altitude*1000");
		}
		if(oldVersion<33){
			database.execSQL("ALTER TABLE points ADD COLUMN color text");
		}

	}

	/**
	 * Returns the statement that creates the points table.
	 * 
	 * @return SQL statement to create the table
	 */
	@Override
	public String getCreateStatement() {
		// queryPoints reads columns by position, so this order must stay: 0 _id through 12
		// merkatorquadkey, 13 utmquadkey (not read), 14 implicitvisible, 15 color. implicitvisible
		// defaults to 1, so points are implicitly visible unless told otherwise.
		return "create table points (_id integer primary key autoincrement, name text, datatable text, code integer, state integer, visible integer, latitude real, longitude real, altitude integer, timestamp integer, navigateto integer, selected integer, merkatorquadkey text, utmquadkey text,implicitvisible integer DEFAULT 1,color text)";
	}

	@Override
	public String getTableName() {
		return "points";
	}

	/**
	 * sql must return the points columns in table order, as SELECT * does. Any exception is logged
	 * and the points built so far are returned.
	 */
	public ArrayList<Poi> queryPoints(final String sql, final String[] args) {
		final ArrayList<Poi> points = new ArrayList<Poi>();
		ApplicationController.instance.getServiceRegistry();

		if (database == null) {
			Log.e("PoiDAO", "DB is null!!! when querying POIs");
			return points;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			if (cursor != null) {
				boolean next = cursor.moveToFirst();
				SyncState values[] = SyncState.values();
				while (next) {
					// Column 1 is the name and column 2 (datatable) becomes the description; the
					// location is built from latitude (6) and longitude (7).
					Poi p = new Poi(cursor.getString(1), cursor.getString(2),
							new GeoPoint(cursor.getDouble(6), cursor.getDouble(7)));
					p.id = cursor.getLong(0);
					p.order = cursor.getInt(3);
					p.state = values[cursor.getInt(4)];
					p.visible = cursor.getInt(5) == 1;
					if (!cursor.isNull(8)) {
						// Stored thousandths are scaled back: 12346 becomes 12.346.
						final double altitude = cursor.getInt(8) / 1000.0;
						p.locationInfo.coordinate.z = altitude;
					} else {
						p.locationInfo.coordinate.z = (Double.NaN);
					}
					p.timestamp = cursor.getLong(9);
					p.navigateTo = cursor.getInt(10) == 1;
					p.selected = cursor.getInt(11) == 1;
					p.quadKey = cursor.getString(12);
					p.implicitVisible = cursor.getInt(14) == 1;
					p.iconName = cursor.getString(15);
					cache.drawMarker(p);
					points.add(p);

					next = cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e("PoiDAO", "Exception when querying POIs", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return points;
	}

	/**
	 * Returns index creation statements for this table.
	 * 
	 * @return SQL statement to create the index
	 */
	@Override
	public String[] getIndexStatements() {
		return new String[] {
				"create INDEX points_quadkeymerkator_idx ON points(merkatorquadkey)",
				"create INDEX points_quadkeyutm_idx ON points(utmquadkey)" };
	}

	/**
	 * Sets p.id before drawing, so the marker carries its row id. SQLiteDatabase.insert returns -1
	 * on failure, and -1 is also returned without a database, in which case nothing is drawn.
	 */
	public long insert(Poi p) {
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("name", p.name);
			values.put("datatable", p.description);
			values.put("code", p.order);
			values.put("state", p.state.ordinal());
			values.put("visible", p.visible);
			values.put("latitude", p.locationInfo.coordinate.y);
			values.put("longitude", p.locationInfo.coordinate.x);
			values.put("altitude", Double.isNaN(p.locationInfo.coordinate.z) ? null : Math.round(p.locationInfo.coordinate.z * 1000.0));
			values.put("timestamp", p.timestamp);
			values.put("navigateto", p.navigateTo ? 1 : 0);
			values.put("selected", p.selected ? 1 : 0);
			values.put("merkatorquadkey", p.quadKey);
			values.put("implicitvisible", p.implicitVisible);
			values.put("color", p.iconName);
			p.id = database.insert("points", null, values);
			cache.drawMarker(p);
			return p.id;
		}
		return -1;
	}
}
