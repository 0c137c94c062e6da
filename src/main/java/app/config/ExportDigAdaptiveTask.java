/*
 * Exports the not-yet-synced records of one form to a remote save endpoint on a background thread.
 * doInBackground queries the pending rows. For each row, buildRecordJson writes one JSON object,
 * with geometry from writePointGeometry or writePolyGeometry and values from writeField, and hands
 * it to submitRecord, which POSTs it and writes the server id, uuid and sync state back to the
 * local tables. The counters totalCount, responseCount and savedCount, together with errorMessage,
 * are written by the worker and read by the UI callbacks that drive the progress bar, the text
 * colours and the final ExportCallback. Each buildRecordJson call advances the cursor exactly
 * once, and the loop relies on this to terminate.
 */
package app.config;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Field.FieldType;
import no.soldetec.data.model.metadata.Field.InputType;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.data.source.adaptive.save.DataEntry;
import no.soldetec.data.source.adaptive.save.SaveResponse;
import no.soldetec.norgeskart.R;

import app.gpx.ExportCallback;
import app.dravetra.GeoFileUtils;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.storage2.TrackPointTable;
import app.sync.SyncState;
import app.theme2.MapColors;
import app.track.Segment;
import app.track.TrackWaypoint;
import projection.CoordinateConverter;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;

public final class ExportDigAdaptiveTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Both views may be null; every UI callback checks them before use.
	 */
	public final TextView progressText, errorView;
	public final WriteMode operation;
	/**
	 * Called at most once: onPostExecute clears it after notifying, so a second completion cannot
	 * report twice.
	 */
	public ExportCallback listener;
	public final Form form;
	public final ProgressBar progressBar;
	/**
	 * Set in doInBackground only for polyline and polygon forms; writePolyGeometry reads it, so it
	 * must be assigned before the first record is built.
	 */
	public TrackPointTable trackpointTable = null;
	/**
	 * responseCount rises once per submitRecord call, whether or not the request succeeds;
	 * savedCount rises only on a successful save. onProgressUpdate and onPostExecute compare the
	 * two against totalCount.
	 */
	public int responseCount = 0, savedCount = 0;
	/**
	 * Holds only the most recent non-empty message returned by buildRecordJson; null means every
	 * record succeeded.
	 */
	public String errorMessage;
	/**
	 * The literal 'Z' matches the GMT time zone set in the constructor, so 0 ms formats as
	 * 1970-01-01T00:00:00.000Z.
	 */
	public final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Configured in the constructor to one fraction digit with a '.' separator and no grouping, so
	 * 1234.56 prints as 1234.6.
	 */
	public final DecimalFormat altitudeFormat = new DecimalFormat();

	public ExportDigAdaptiveTask(WriteMode operation, ProgressBar progressBar, TextView progressText, TextView errorView, Form form, ExportCallback listener) {
		DecimalFormat df = new DecimalFormat();
		this.operation = operation;
		this.listener = listener;
		// Without this, the pattern would print local time while still labelling it with 'Z'.
		timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		this.form = form;

		this.progressBar = progressBar;
		this.progressText = progressText;
		this.errorView = errorView;

		df.setMaximumFractionDigits(5);
		df.setMinimumFractionDigits(5);
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		// Forcing '.' keeps WKT and JSON numbers independent of the device locale, which might
		// otherwise use a comma.
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		df.setNegativePrefix("-");

		altitudeFormat.setMinimumFractionDigits(1);
		altitudeFormat.setMaximumFractionDigits(1);
		altitudeFormat.setDecimalFormatSymbols(dfs);
		altitudeFormat.setGroupingUsed(false);
		altitudeFormat.setNegativePrefix("-");

		// All three tables come from the shared service registry; the form's own table receives
		// ids, uuids and reported flags after each save.
		formTable = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getTable(form.getTableName());

		pointsTable = (PointDao) ApplicationController.instance.getServiceRegistry().getTable("points");

		tracksTable = (TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks");
	}

	/**
	 * Maps an asChild name to the list of Fields that are nested under that name; it is cleared at
	 * the start of every record.
	 */
	public final Hashtable childValueLists = new Hashtable<>();
	/**
	 * Set from the cursor row count before the first progress update, and used as the progress bar
	 * maximum.
	 */
	public int totalCount = 0;
	public final CoordinateConverter coordinateConverter = new CoordinateConverter();

	/**
	 * Builds the JSON for the cursor's current row and submits it, returning null on success or a
	 * message on failure. On every exit path the cursor is advanced once, through cursorMoved or
	 * the outer catch, because doInBackground loops until isAfterLast.
	 */
	public final String buildRecordJson(Cursor cursor, ArrayList allFields) {
		Form form = this.form;
		JsonFactory jfactory = new JsonFactory();
		final String response;
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator jGenerator = jfactory.createGenerator(writer);

			// Tracks whether the normal path has already advanced the cursor, so the catch block
			// does not skip a second row.
			boolean cursorMoved = false;
			try {
				childValueLists.clear();
				jGenerator.writeStartObject();
				jGenerator.writeObjectField("theme_uuid", form.getThemeUuid());
				jGenerator.writeObjectFieldStart("data");

				// New records send a null id and an empty uuid so the server assigns both; updates
				// send the stored server id and uuid taken from the row.
				if (operation == WriteMode.INSERT) {
					jGenerator.writeNullField("id");
					jGenerator.writeStringField("uuid", "");
					jGenerator.writeObjectField("created_by", ApplicationController.instance.getServiceRegistry().lastMessage);
					jGenerator.writeObjectField("modified_by", ApplicationController.instance.getServiceRegistry().lastMessage);
				} else {
					int fieldIndex = cursor.getColumnIndex("id");
					// The stored id must parse as an int, otherwise the exception is caught below
					// and the record is reported as failed.
					jGenerator.writeNumberField("id", Integer.parseInt(cursor.getString(fieldIndex)));
					jGenerator.writeStringField("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
					jGenerator.writeObjectField("created_by", ApplicationController.instance.getServiceRegistry().lastMessage);
					jGenerator.writeObjectField("modified_by", ApplicationController.instance.getServiceRegistry().lastMessage);
				}

				// The local row key is passed to submitRecord so the response can be written back
				// to this same row.
				long localid = cursor.getLong(cursor.getColumnIndex("_id"));
				// Stays -1 for forms without a shape; submitRecord only uses it when the shape is
				// not none.
				long shapeid = -1;

				if (form.getShape() == Form.Shape.point) {
					writePointGeometry(cursor, jGenerator);
				} else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
					writePolyGeometry(cursor, jGenerator);
				} else if (form.getShape() == Form.Shape.none) {
					jGenerator.writeBooleanField("geom_modified", false);
					jGenerator.writeStringField("geom_wkt", "");
				}

				if (form.getShape() != Form.Shape.none) {
					shapeid = cursor.getLong(cursor.getColumnIndex("shapeid"));
				}

				for (int a = 0; a < allFields.size(); a++) {						
					Field f = (Field) allFields.get(a);
					// Foreign keys to other forms carry the parent's server id, and are never
					// written through writeField.
					if (f.getFieldType() == FieldType.foreign_key_external) {
						int columnId = cursor.getColumnIndex(f.getName());
						String id = cursor.getString(columnId);
						boolean localMatchTriggered = false;
						
						// With no server id stored on this row, the parent's local id is read from
						// the column named with "fk" replaced by "fklocal" (for example fk_site
						// becomes fklocal_site), and the parent row is queried for its server id.
						if (id == null) {
							//no server id stored, so look it up through the parent's local id
							String parentName = form.getParentTableForFkColumn(f.getName());
							if (parentName != null) {
								RegistrationsDao parentTable = (RegistrationsDao)ApplicationController.instance.getServiceRegistry().getTable(parentName);
								long parentLocalId = cursor.getLong(cursor.getColumnIndex(f.getName().replace("fk", "fklocal")));

								Cursor groupCursor = null;
								try {
									groupCursor = parentTable.query("_id = " + parentLocalId, null);
									if (groupCursor.moveToFirst()) {
										id = groupCursor.getString(groupCursor.getColumnIndex("id"));
										
										// Set only when the parent row exists locally but has no
										// server id yet; a missing parent row leaves this false,
										// and the key is then sent as null.
										localMatchTriggered = id == null;
									}
								} finally {
									if (groupCursor != null)
										groupCursor.close();
								}
								// Caches whatever was found, even null, into this row's foreign
								// key column, so later exports can skip the lookup.
								formTable.updateColumn(localid, f.getName(), id);
							}
						}
						
						if (id == null) {
							jGenerator.writeNullField(f.getName());
							
							if (localMatchTriggered) {
								//the parent record exists locally but has not been exported yet
								cursor.moveToNext();
								cursorMoved = true;
								// Aborts this record before any submission, so responseCount is
								// not incremented and the progress totals will not match.
								return ApplicationController.instance.getResources().getString(R.string.parent_not_exported);
							}
						} else {
							jGenerator.writeNumberField(f.getName(), Long.parseLong(id));
						}
					} else {
						// Fields not flagged for export are left out of the JSON entirely.
						if (f.isExport()) {
							if (f.getAsChild() != null && f.getAsChild().length() > 0) {
								//this object is put as a child to another one.
								//store it, and write it as child later.
								ArrayList childList = (ArrayList) childValueLists.get(f.getAsChild());
								if (childList == null) {
									childList = new ArrayList();
									childValueLists.put(f.getAsChild(), childList);
								}
								childList.add(f);
							} else {
								writeField(cursor, f, jGenerator);
							}
						}
						//else skip
					}
				}
				//write child objects, if any
				Enumeration en = childValueLists.keys();

				while (en.hasMoreElements()) {
					String childName = (String) en.nextElement();
					ArrayList childList = (ArrayList) childValueLists.get(childName);
					jGenerator.writeObjectFieldStart(childName);
					for (Object aChildList : childList) {
						Field f = (Field) aChildList;
						writeField(cursor, f, jGenerator);
					}
					jGenerator.writeEndObject();
				}

				// The cursor advances before the network call, so a failure inside submitRecord
				// still leaves the loop on the next row.
				cursor.moveToNext();
				cursorMoved = true;
				jGenerator.writeEndObject();
				jGenerator.writeEndObject();
				// Closing the generator writes the buffered JSON into the StringWriter that
				// submitRecord reads.
				jGenerator.close();
				jGenerator.flush();
				
				response = submitRecord(writer, localid, shapeid);
				return response;
			} catch (Exception e) {
				if (!cursorMoved)
					cursor.moveToNext();
				
				Log.e("ExportDigAdaptiveTask", "Exception during insert", e);
				return "Could not perform export " + e.toString();
			}
		} catch (Exception e1) {
			cursor.moveToNext();
			Log.e("ExportDigAdaptiveTask", "Exception during insert", e1);
			return "Could not perform export " + e1.toString();
		}
	}

	public final RegistrationsDao formTable;
	public final PointDao pointsTable;
	public final TrackDao tracksTable;

	/**
	 * Writes geom_wkt as an EWKT point in the form's source EPSG, plus geom_modified and,
	 * depending on the geometry dimensions, wkt_height and wkt_timestamp. An unsupported EPSG is
	 * logged and nothing at all is written.
	 */
	public final void writePointGeometry(Cursor cursor, JsonGenerator jGenerator) throws IOException {
		int stateOrdinal = cursor.getInt(cursor.getColumnIndex("state"));
		SyncState state = SyncState.values()[stateOrdinal];
		int columnId = cursor.getColumnIndex("altitude");
		// The altitude column holds an integer scaled by 1000: a stored 12345 becomes 12.345 here,
		// and later 12.3 in wkt_height.
		double altitude = cursor.getInt(columnId);
		altitude = altitude / 1000.0f;
		
		columnId = cursor.getColumnIndex("timestamp");
		long timestamp = cursor.getLong(columnId);
		
		columnId = cursor.getColumnIndex("latitude");
		double latitude = cursor.getDouble(columnId);
		columnId = cursor.getColumnIndex("longitude");
		double longitude = cursor.getDouble(columnId);
        String value = "";

		Form form = this.form;
		// With EPSG 4326, longitude 10.5, latitude 59.9 and stored altitude 12345, the finished
		// value is SRID=4326;POINT Z(10.5 59.9 12.345).
		StringBuilder sb = new StringBuilder("SRID=").append(form.getSourceEPSG()).append(";");

		if (form.getSourceEPSG() == 4326) //geographic
		{
			if (altitude != Double.NaN)
				value = sb.append("POINT Z(" + longitude + " " + latitude + " " + altitude).toString();
			else
				value = sb.append("POINT(" + longitude + " " + latitude).toString();
		} else if (form.getSourceEPSG() == 900913 || form.getSourceEPSG() == 3857) {
			app.map.GeoPoint geoPoint = new app.map.GeoPoint(latitude, longitude);

			// The Web Mercator x and y values come from the converter, and altitude is appended
			// unchanged.
			double[] utmVals = coordinateConverter.toWebMercator(geoPoint);
			if (altitude != Double.NaN)
				value = sb.append("POINT Z(" + utmVals[0] + " " + utmVals[1] + " " + altitude).toString();
			else
				value = sb.append("POINT(" + longitude + " " + latitude).toString();
		} else if ((form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636) || (form.getSourceEPSG() >= 25829 && form.getSourceEPSG() <= 25836)) {
			int utmZone = -1;
			if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
				utmZone = form.getSourceEPSG() % 32600;
			else
				utmZone = form.getSourceEPSG() % 25800;
			UtmCoordinate utm = GridConverter.toUtm(11, new app.map.GeoPoint(latitude, longitude), utmZone);

			double utmLat = utm.northing;
			double utmLon = utm.easting;
			// WKT order is x y, so easting is written before northing.
			if (altitude != Double.NaN)
				value = sb.append("POINT Z(" + utmLon + " " + utmLat + " " + altitude).toString();
			else
				value = sb.append("POINT(" + utmLon + " " + utmLat).toString();
		} else {
			Log.e("ExportDigAdaptiveTask", "Unsupported epsg " + form.getSourceEPSG());
			return;
		}
		// Closes the parenthesis left open by every branch above.
		value = value + ")";
		jGenerator.writeStringField("geom_wkt", value);
		
		// A record whose edits left the geometry untouched tells the server not to replace the
		// stored shape.
		if (state == SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL)
			jGenerator.writeBooleanField("geom_modified", false);
		else
			jGenerator.writeBooleanField("geom_modified", true);
		
		if (form.getGeometryDimensions() >= 3)
			jGenerator.writeStringField("wkt_height", altitudeFormat.format(altitude));
		if (form.getGeometryDimensions() == 4)
			jGenerator.writeNumberField("wkt_timestamp", timestamp);
	}

	/**
	 * Writes a LINESTRING or POLYGON from the track points of the row's shapeid, ordered by
	 * segment, along with parallel comma-separated height and timestamp lists. When only
	 * non-geometry values were edited locally, it writes geom_modified false and no geometry at
	 * all.
	 */
	public final void writePolyGeometry(Cursor cursor, JsonGenerator jGenerator) throws IOException {
		int stateOrdinal = cursor.getInt(cursor.getColumnIndex("state"));
		SyncState state = SyncState.values()[stateOrdinal];

		if (state == SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL) {
			jGenerator.writeBooleanField("geom_modified", false);
		} else {
			int columnId = cursor.getColumnIndex("shapeid");
			long shapeid = cursor.getLong(columnId);
			// Needs trackpointTable, which doInBackground assigns only for polyline and polygon
			// forms.
			ArrayList<Segment> segments = trackpointTable.queryPoints("SELECT * FROM trackpoints WHERE track_id=" + shapeid + " ORDER BY segment_id ASC", form.getTableName());

            String value = "";
			String wktTimestamps = "";
			String heightTxt = "";
			
			Form form = this.form;
			// Two points at EPSG 4326 produce SRID=4326; LINESTRING(10.1 59.9,10.2 60.0); a
			// polygon opens with "((" and is closed with "))" below.
			StringBuilder sb = new StringBuilder("SRID=").append(form.getSourceEPSG()).append("; ");

			int dimensions = form.getGeometryDimensions();
			value = sb.append(form.getShape() == Form.Shape.polyline ? "LINESTRING(" : "POLYGON((").toString();

			if (form.getSourceEPSG() == 4326) //geographic
			{
				for (Segment segment : segments) {
					for (TrackWaypoint point : segment.points) {
						value = new StringBuilder(value).append(point.position.coordinate.x).append(" ").append(point.position.coordinate.y).append(",").toString();
						if (dimensions >= 3) {
							// Heights and timestamps are only gathered when the form declares 3 or
							// 4 dimensions, and each list keeps one entry per point, in the same
							// order as the coordinates.
							heightTxt = new StringBuilder(heightTxt).append(altitudeFormat.format(point.position.coordinate.z)).append(",").toString();
						}
						if (dimensions == 4) {
							wktTimestamps = new StringBuilder(wktTimestamps).append(point.timestamp).append(",").toString();
						}
					}
				}
			} else if (form.getSourceEPSG() == 900913 || form.getSourceEPSG() == 3857) {
				for (Segment segment : segments) {
					for (TrackWaypoint point : segment.points) {
						// Each point is projected to Web Mercator on its own, in the same order in
						// which the segments were returned.
						double[] utmVals = coordinateConverter.toWebMercator(point.position);
						value = new StringBuilder(value).append(utmVals[0]).append(" ").append(utmVals[1]).append(",").toString();
						if (dimensions >= 3) {
							heightTxt = new StringBuilder(heightTxt).append(altitudeFormat.format(point.position.coordinate.z)).append(",").toString();
						}
						if (dimensions == 4) {
							wktTimestamps = new StringBuilder(wktTimestamps).append(point.timestamp).append(",").toString();
						}
					}
				}
			} else if ((form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
					|| (form.getSourceEPSG() >= 25829 && form.getSourceEPSG() <= 25836)) {
				int utmZone = -1;

				if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
					utmZone = form.getSourceEPSG() % 32600;
				else
					utmZone = form.getSourceEPSG() % 25800;

				for (Segment segment : segments) {
					for (TrackWaypoint point : segment.points) {
						// Zone derivation matches writePointGeometry: the EPSG code minus 32600 or
						// 25800.
						UtmCoordinate utm = GridConverter.toUtm(11, point.position, utmZone);

						value = new StringBuilder(value).append(utm.easting).append(" ").append(utm.northing).append(",").toString();
						if (dimensions >= 3) {
							heightTxt = new StringBuilder(heightTxt).append(altitudeFormat.format(point.position.coordinate.z)).append(",").toString();
						}
						if (dimensions == 4) {
							wktTimestamps = new StringBuilder(wktTimestamps).append(point.timestamp).append(",").toString();
						}
					}
				}

			} else {
				Log.e("ExportDigAdaptiveTask", "Unsupported epsg " + form.getSourceEPSG());
				return;
			}

			// Strips the trailing separator left by the last point; if no points were found, the
			// string ends with "(" and nothing is removed.
			if (value.endsWith(","))
				value = value.substring(0, value.length() - 1);//remove last ","
			value = value + ")";//close last parenthesis

			if (form.getShape() == Form.Shape.polygon) {
				value = value + ")";//last parenthesis for polygon
			}

			if (wktTimestamps.length() > 0) {
				wktTimestamps = wktTimestamps.substring(0, wktTimestamps.length() - 1);//remove last ","
			}
			if (heightTxt.length() > 0)
			{
				heightTxt = heightTxt.substring(0, heightTxt.length() - 1);//remove last ","
			}

			jGenerator.writeStringField("geom_wkt", value);
			jGenerator.writeBooleanField("geom_modified", true);
			
			// Both lists are always written here, possibly empty, unlike the point path, which
			// writes them only for higher dimensions.
			jGenerator.writeStringField("wkt_timestamps", wktTimestamps);
			jGenerator.writeStringField("wkt_heights", heightTxt);
		}
	}

	/**
	 * Writes one field value from the current row, choosing the JSON type from the field's input
	 * type. Null columns become an empty string, a null or a fallback timestamp; non-null values
	 * are converted as described below.
	 */
	public final void writeField(Cursor cursor, Field f, JsonGenerator jGenerator) throws IOException {
		int fieldIndex = cursor.getColumnIndex(f.getName());
		if (cursor.isNull(fieldIndex)) {
			if (f.getInputType() == InputType.text
					|| f.getInputType() == InputType.url) {
				jGenerator.writeStringField(f.getName(), "");
			} else if (f.getInputType() == InputType.date_edit
					|| f.getInputType() == InputType.date) {

				// For the creation and modification dates, an empty column falls back to the row's
				// own timestamp column when that column exists and is non-null.
				if (f.getName().equals("user_create_date")
						|| f.getName().equals("user_modify_date")) {
					if (form.getShape() == Form.Shape.point) {
						int index = cursor.getColumnIndex("timestamp");
						if (index > -1 && !cursor.isNull(index)) {
							Date nowDate = new Date(cursor.getLong(index));
							String formatted = timestampFormat.format(nowDate);
							jGenerator.writeStringField(f.getName(), formatted);
							return;
						}
					} else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
						int index = cursor.getColumnIndex("timestamp");
						if (index > -1 && !cursor.isNull(index)) {
							Date nowDate = new Date(cursor.getLong(index));
							String formatted = timestampFormat.format(nowDate);
							jGenerator.writeStringField(f.getName(), formatted);
							return;
						}
					}
				}

				// Reached for other date fields, or when no usable timestamp column exists.
				jGenerator.writeStringField(f.getName(), "");
			} else if (f.getInputType() == InputType.multiselect_list
					|| f.getInputType() == InputType.multiselect_list_text) {
				jGenerator.writeStringField(f.getName(), "");
			} else {
				jGenerator.writeNullField(f.getName());
			}
		} else {
			// Only the file name without its extension is sent, so /sdcard/pics/img_01.jpg is sent
			// as img_01.
			if (f.getInputType() == InputType.image) {
				String path = cursor.getString(fieldIndex);
				File original = new File(path);
				File bufferFile = original;
				String name = bufferFile.getName();
				if (name.contains(".")) {
					jGenerator.writeStringField(f.getName(), name.substring(0, name.lastIndexOf('.')));
				} else {
					jGenerator.writeStringField(f.getName(), name);
				}
			} else if (f.getInputType() == InputType.check
					|| f.getInputType() == InputType.check_required) {
				// Checkbox values are sent as the strings "true" and "false", not as JSON
				// booleans.
				boolean isChecked = cursor.getInt(fieldIndex) > 0 ? true : false;
				if (isChecked) {
					jGenerator.writeStringField(f.getName(), "true");
				} else {
					jGenerator.writeStringField(f.getName(), "false");
				}
			} else if (f.getInputType() == InputType.date
					|| f.getInputType() == InputType.date_edit) {
				// Date columns hold epoch milliseconds and are sent in UTC through
				// timestampFormat.
				long milli = cursor.getLong(fieldIndex);
				Date nowDate = new Date(milli);
				String formatted = timestampFormat.format(nowDate);
				Log.d("ExportDigAdaptiveTask", "Formatted time for " + f.getName() + " is " + formatted);
				jGenerator.writeStringField(f.getName(), formatted);
			} else {
				String value = cursor.getString(fieldIndex);
				if (value == null) {
					jGenerator.writeNullField(f.getName());
				} else {
					if (f.getInputType() == InputType.numeric || f.getInputType() == InputType.list_numeric || f.getInputType() == InputType.phone) {
						// With zero decimal digits the value must fit an int: "12.5" or 3000000000
						// throws NumberFormatException, which buildRecordJson catches and reports
						// as an export failure for the whole record.
						if (f.getDecimalDigits() == 0) {
							jGenerator.writeNumberField(f.getName(), Integer.parseInt(value));
						} else {
							jGenerator.writeNumberField(f.getName(), Double.parseDouble(value));
						}

					} else if (f.getInputType() == InputType.list) {
						if (cursor.isNull(fieldIndex)) {
							jGenerator.writeNullField(f.getName());
						} else {
							int code = cursor.getInt(fieldIndex);
							Codelist cl = MetadataModel.getInstance().getCodelist(f.getCodelistName());
							// When the codelist has external values the mapped string is sent;
							// otherwise the raw integer code is sent.
							if (cl != null && cl.hasExternalValues()) {
								String eValue = cl.getExternalValueFromCode(code);
								jGenerator.writeStringField(f.getName(), eValue);
							} else
								jGenerator.writeNumberField(f.getName(), code);
						}
					} else if (f.getInputType() == InputType.list_text) {
						// A list_text field with an other-field stores a code that is translated
						// to the external value or to the list title; without an other-field the
						// stored text is sent as is.
						if (f.getOtherField() != null) {
							if (cursor.isNull(fieldIndex)) {
								jGenerator.writeNullField(f.getName());
							} else {
								int code = cursor.getInt(fieldIndex);
								Codelist cl = MetadataModel.getInstance().getCodelist(f.getCodelistName());
								if (cl != null && cl.hasExternalValues()) {
									String eValue = cl.getExternalValueFromCode(code);
									jGenerator.writeStringField(f.getName(), eValue);
								} else {
									int idx = f.codeToListIndex(code);
									String title = f.listIndexToTitle(idx);
									jGenerator.writeStringField(f.getName(), title);
								}
							}
						} else {
							jGenerator.writeStringField(f.getName(), value);
						}
					} else {
						jGenerator.writeStringField(f.getName(), value);
					}
				}
			}
		}
	}

	@Override
	public final Void doInBackground(Void... params) {

		Form form = this.form;
		Cursor unsyncedRecords = null;
		try {
			//records still to be sent: new ones on insert, edited ones otherwise
			unsyncedRecords = operation == WriteMode.INSERT
					? (form.getShape() == Form.Shape.point
							? formTable.queryPointRecords((operation == WriteMode.INSERT ? "state=0" : "(state=2 OR state=3)"), null)
							: (form.getShape() == Form.Shape.none
									? (operation == WriteMode.INSERT
											? formTable.db.query(formTable.getTableName(), null, "externalid IS NULL AND reported = 0", null, null, null, null)
											: formTable.db.query(formTable.getTableName(), null, "externalid IS NOT NULL AND reported = 0", null, null, null, null))
									: formTable.queryTrackRecords((operation == WriteMode.INSERT ? "state=0" : "(state=2 OR state=3)"), null)))
					: (form.getShape() == Form.Shape.point
							? formTable.queryPointRecords((operation == WriteMode.INSERT ? "state=0" : "(state=2 OR state=3)"), null)
							: (form.getShape() == Form.Shape.none
									? (operation == WriteMode.INSERT
											? formTable.db.query(formTable.getTableName(), null, "externalid IS NULL AND reported = 0", null, null, null, null)
											: formTable.db.query(formTable.getTableName(), null, "externalid IS NOT NULL AND reported = 0", null, null, null, null))
									: formTable.queryTrackRecords((operation == WriteMode.INSERT ? "state=0" : "(state=2 OR state=3)"), null)));

			if (form.getShape() != Form.Shape.point && form.getShape() != Form.Shape.none)
				trackpointTable = (TrackPointTable) ApplicationController.instance.getServiceRegistry().getTable("trackpoint");
			// Publishing once before the loop sets the bar's maximum and shows 0/total even when
			// there are no rows.
			totalCount = unsyncedRecords.getCount();
			publishProgress();
			responseCount = 0;

			if (unsyncedRecords.getCount() > 0) {
				ArrayList allFields = (ArrayList) form.getValueFields();
				
				unsyncedRecords.moveToFirst();
				// Terminates only because buildRecordJson advances the cursor on every path.
				while (!unsyncedRecords.isAfterLast()) {
					String errorMsg = buildRecordJson(unsyncedRecords, allFields);
					if (errorMsg != null && errorMsg.length() > 0) {
						// A later failure overwrites an earlier message; successful records return
						// null and leave it unchanged.
						errorMessage = errorMsg;
					}
					publishProgress();
				}
			}
		} finally {
			// The cursor is closed even when an exception escapes the loop.
			if (unsyncedRecords != null)
				unsyncedRecords.close();
		}

		return null;
	}

	/**
	 * POSTs the JSON to the form's submitTo URL plus "/Save" and interprets the reply. It returns
	 * null on success, and on success writes the id, uuid, reported flag and ON_SERVER state back
	 * to the local tables; otherwise it returns a message.
	 */
	public final String submitRecord(StringWriter w, long localid, long shapeid) {
		Form form = this.form;

		SaveResponse response = null;
		// Without a submit URL no request is made; response stays null and the record counts as
		// answered but failed.
		if (form.getSubmitTo() != null && form.getSubmitTo().length() != 0) {
			okhttp3.OkHttpClient httpClient = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

			okhttp3.Request.Builder httpBuilder = new okhttp3.Request.Builder();
			httpBuilder.url(form.getSubmitTo() + "/Save");
			httpBuilder.header("Content-Type", "application/json; UTF-8");
			httpBuilder.header("gm_lang_code", "en");

			Integer sridObj = form.getSourceEPSG();

			// The source EPSG code travels in a header, so the server can read the WKT coordinates
			// in the right reference system.
			if (sridObj != null)
				httpBuilder.header("X-Adaptive-SRID", "" + sridObj.intValue());

			httpBuilder.header("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId);

			try {
				String json = w.toString();
				httpBuilder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json));
				okhttp3.Request request = httpBuilder.build();

				okhttp3.Response httpResponse = new okhttp3.internal.connection.RealCall(httpClient, request, false).execute();
				ObjectMapper mapper = new ObjectMapper();

				// A non-200 status only logs the body; response stays null, and the caller gets
				// "Export failed".
				if (httpResponse.code() != 200) {
					okhttp3.ResponseBody body = httpResponse.body();
					Log.e("ExportDigAdaptiveTask", "Error performing transaction: " + body.string());
				} else {
					okhttp3.ResponseBody body = httpResponse.body();
					response = mapper.readValue(body.string(), SaveResponse.class);
				}
			} catch (Exception e) {
				Log.e("ExportDigAdaptiveTask", "Exception during call to Adaptive", e);
			}
		}
		// Counted for every attempt, so after the loop, responseCount equals totalCount minus the
		// records aborted for an unexported parent.
		responseCount++;
		if (response == null)
			return "Export failed";
		else if (!response.d.success) {
			AdaptiveException exception = response.getD().getException();
			if (exception != null) {
				// This specific server message is treated as the edited object having been removed
				// on the server, and the local shape is marked DELETED_ON_SERVER instead of
				// failing generically.
				if (exception.getMsg().equals("Cannot convert null to 'System.Guid' because it is a non-nullable value type")) {
					//Edited object on server has been deleted.
					//Update sync state to deleted
					if (form.getShape() != Form.Shape.none) {
						if (form.getShape() == Form.Shape.point) {
							pointsTable.updateState(shapeid, SyncState.DELETED_ON_SERVER);
						} else {
							tracksTable.setState(shapeid, SyncState.DELETED_ON_SERVER);
						}
					}
					return "Edited object has been deleted on server";
				} else {
					return "Export failed with code: " + exception.getCode() + " msg: " + exception.getMsg();
				}
			} else {
				return "Export failed with no exception";
			}
		} else {
			if (operation == WriteMode.INSERT) {
				// For inserts, each "record" entry in the reply supplies the new uuid and id for
				// the local row, and each one increments savedCount.
				List<DataEntry> data = response.getD().getData();
				if (data != null && data.size() > 0) {
					for (DataEntry entry : data) {
						if (entry.getKey().equals("record")) {
							LinkedHashMap<String, String> record = entry.getValue();
							formTable.updateColumn(localid, "uuid", record.get("uuid"));
							String id = record.get("id");
							formTable.updateColumn(localid, "id", id);
							formTable.markReported(id, localid);

							savedCount++;
							if (form.getShape() != Form.Shape.none) {
								if (form.getShape() == Form.Shape.point) {
									pointsTable.updateState(shapeid, SyncState.ON_SERVER);
								} else {
									tracksTable.setState(shapeid, SyncState.ON_SERVER);
								}
							}
						}
					}
				}
			} else {
				// Updates already have a server id, so only the reported flag is set.
				formTable.markReported(null, localid);

				savedCount++;
				if (form.getShape() != Form.Shape.none) {
					if (form.getShape() == Form.Shape.point) {
						pointsTable.updateState(shapeid, SyncState.ON_SERVER);
					} else {
						tracksTable.setState(shapeid, SyncState.ON_SERVER);
					}
				}
			}
		}
		return null;
	}

	@Override
	public final void onCancelled(Void result) {
		super.onCancelled(result);
	}

	@Override
	public final void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Shows only the last failure message, in red.
		if (errorView != null) {
			if (this.errorMessage != null) {
				errorView.setTextColor(Color.RED);//red
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(errorMessage);
			}
		}

		if (progressText != null) {
			// Red marks a run in which some rows were never answered or some answers were not
			// saved.
			if (responseCount != totalCount || savedCount != responseCount) {
				progressText.setTextColor(Color.RED);//red
			}
		}
		if (listener != null) {
			// Success is reported exactly when no record returned a message.
			listener.onExportFinished(this, this.errorMessage == null, this.errorMessage);
			listener = null;
		}
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public final void onProgressUpdate(Void... progress) {
		if (progressBar != null) {
			if (progressBar.getMax() != totalCount) {
				progressBar.setMax(totalCount);
			}
			progressBar.setProgress(savedCount);
			progressBar.setSecondaryProgress(responseCount);
		}

		if (progressText != null) {
			progressText.setText(savedCount + "/" + totalCount);

			// Once every row has been answered, the colour is green if all were saved and red
			// otherwise; while the export is still running it stays black.
			if (responseCount == totalCount) {
				if (savedCount != responseCount) {
					progressText.setTextColor(Color.RED);//red
				} else {
					progressText.setTextColor(MapColors.darkGreen);
				}
			} else {
				progressText.setTextColor(Color.BLACK);//black
			}
		}
	}
}
