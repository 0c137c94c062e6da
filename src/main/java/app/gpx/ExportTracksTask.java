/*
 * Exports the tracks linked to a form's registrations to a GPX file as an AsyncTask. A constructor
 * builds an SQL selection, and doInBackground uses it to fetch the matching tracks. It then opens
 * the destination (the content Uri if one is set, otherwise filePath), writes a header, and for
 * each track refills the shared form with that track's values before writing an rte or trk
 * element. Progress flows through publishProgress to an optional bar and status view.
 * onPostExecute turns the failed and outOfMemory flags into one callback call and then drops the
 * callback.
 */
package app.gpx;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import track.GpxUtils;
import app.track.Segment;
import app.track.TrackWaypoint;
import app.track.BaseTrack;

import util.StringUtils;
import util.ListUtils;

import app.callback2.ApplicationModel;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncRecord;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;

public final class ExportTracksTask extends AsyncTask<Void, Integer, Void>
{
	public String filePath;
	public ExportCallback callback;
	public Uri uri;
	public ProgressBar progressBar;
	public TextView statusView;
	public Form form;
	/**
	 * SQL filter passed to getTracksForTable; null means no extra filtering beyond the table name.
	 */
	public String selection = null;
	public boolean includeSpeed;
	/**
	 * Set on the background thread and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	public boolean failed = false;
	public boolean outOfMemory = false;

	/**
	 * The selection param is optional
	 * and can be used to filter results even further
	 */
	public ExportTracksTask(Uri uri, String filePath, Form form, ExportCallback callback, String selection)
	{
		this.form = form;
		this.uri = uri;
		this.filePath = filePath;
		this.callback = callback;
		includeSpeed = false;

		// With a null form no table filter can be built, so selection stays null.
		if (form == null)
		{
			this.selection = null;
		}
		else
		{
			// For a form with table "route_form" the filter is "datatable LIKE 'route_form'", and
			// a caller selection such as "x=1" is appended after " AND ".
			this.selection = "datatable LIKE '" + form.getTableName() + "'";
			if (selection != null) this.selection = ListUtils.concat(this.selection, " AND ", selection);
		}

		progressBar = null;
		statusView = null;
	}
	
	/**
	 * Filters to the single row whose _id equals shapeId, with no table filter; uri stays null, so
	 * output goes to filePath.
	 */
	public ExportTracksTask(String filePath, Form form, long shapeId, ExportCallback callback)
	{
		this.filePath = filePath;
		this.form = form;
		this.callback = callback;
		includeSpeed = false;
		selection = StringUtils.concat("_id = ", shapeId);
	}

	/**
	 * Leaves every field at its default; the caller must set at least form, and filePath or uri,
	 * before executing, since doInBackground reads them.
	 */
	public ExportTracksTask()
	{
	}

	// Parses a category reference as a numeric record id, or returns null if it is not one
	private static Long parseCategoryId(String text)
	{
		try
		{
			// Surrounding whitespace is trimmed, so " 7 " gives 7, while "abc" gives null; callers
			// check for null and empty text before calling.
			return Long.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	// Escapes text for use as XML element content
	private static String escapeXml(String text)
	{
		if (text == null) return null;
		// The ampersand is replaced first so the ampersands added by the later replacements are
		// not escaped again; "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void writeRoute(final BufferedWriter writer, final Form form, BaseTrack track) throws IOException
	{
		String name = null;
		String categoryTable = null;
		String category = null;
		String description = null;

		writer.write("  <rte>");
		writer.newLine();

		// Only route_form and area_form supply a name field and a category table; for any other
		// table both stay null, so no name or type is written.
		if (this.form.getTableName().equals("route_form"))
		{
			name = form.getField("route_name").getValueText();
			categoryTable = "category_route";
		}
		else if (this.form.getTableName().equals("area_form"))
		{
			name = form.getField("area_name").getValueText();
			categoryTable = "category_area";
		}

		if (name != null)
		{
			writer.write("    <name>");
			writer.write(escapeXml(name));
			writer.write("</name>");
			writer.newLine();
		}

		category = form.getField("custom_category").getValueText();
		// The category is looked up only when a category table is known and the stored text parses
		// as a numeric id.
		Long routeCategoryId = (categoryTable != null && category != null && !category.isEmpty()) ? parseCategoryId(category) : null;
		if (routeCategoryId != null)
		{
			// The name column of the matching category record becomes the GPX type; no matching
			// record means no type element.
			Record r = RegistrationsDao.getDao(categoryTable).findFirstRecord("id="+routeCategoryId);
			if (r != null)
			{
				String categoryString = r.getString("name");
				writer.write("    <type>");
				writer.write(escapeXml(categoryString));
				writer.write("</type>");
				writer.newLine();
			}
		}

		if (this.form.getTableName().equals("route_form"))
		{
			description = form.getField("route_description").getValueText();
		}
		else if (this.form.getTableName().equals("area_form"))
		{
			description = form.getField("area_description").getValueText();
		}

		if (description != null)
		{
			writer.write("    <desc>");
			writer.write(escapeXml(description));
			writer.write("</desc>");
			writer.newLine();
		}

		double lat, lon;
		
		// Route points carry only latitude (coordinate y) and longitude (coordinate x), with no
		// elevation or time, and all segments are flattened into one rte.
		for (Segment segment : track.segments)
		{
			for (TrackWaypoint p : segment.points)
			{
				lat = p.position.coordinate.y;
				lon = p.position.coordinate.x;
				writer.write("      <rtept lat=\"" + lat + "\" lon=\"" + lon + "\"/>");
				writer.newLine();
			}
		}
		writer.write("  </rte>");
		writer.newLine();
	}

	public void writeTrack(final BufferedWriter writer, final Form form, BaseTrack track) throws IOException
	{
		String name = null;
		String category = null;
		String description = null;

		writer.write("  <trk>");
		writer.newLine();

		// The field is null-checked because the form may lack a track name field.
		Field field = form.getField("track_name");
		if (field != null)
		{
			name = field.getValueText();
			if (name != null)
			{
				writer.write("    <name>");
				writer.write(escapeXml(name));
				writer.write("</name>");
				writer.newLine();
			}
		}

		category = form.getField("custom_category").getValueText();
		// Track categories always come from the category_track table, whatever the form's table
		// is.
		Long trackCategoryId = (category != null && !category.isEmpty()) ? parseCategoryId(category) : null;
		if (trackCategoryId != null)
		{
			Record r = RegistrationsDao.getDao("category_track").findFirstRecord("id="+trackCategoryId);
			if (r != null)
			{
				String categoryString = r.getString("name");
				writer.write("    <type>");
				writer.write(escapeXml(categoryString));
				writer.write("</type>");
				writer.newLine();
			}
		}

		field = form.getField("track_description");
		if (field != null)
		{
			description = field.getValueText();
			if (description != null)
			{
				writer.write("    <desc>");
				writer.write(escapeXml(description));
				writer.write("</desc>");
				writer.newLine();
			}
		}

		double lat, lon;
		Double latPre, lonPre;
		double ele;
		long time;
		Long timePre;
		// When true, a single trkseg wraps the points of all segments; otherwise each segment gets
		// its own trkseg.
		boolean mergeSegments = ApplicationController.instance.preferences.getBoolean("mergeSegmentsOnExport", false);

		if (mergeSegments)
		{
			writer.write("    <trkseg>");
			writer.newLine();
		}

		for (Segment segment : track.segments)
		{
			if (!mergeSegments)
			{
				writer.write("    <trkseg>");
				writer.newLine();
			}

			// The predecessor is reset for each segment, so distance and speed never bridge the
			// gap between segments, even when they are merged into one trkseg.
			latPre = null;
			lonPre = null;
			timePre = null;
			for (TrackWaypoint p : segment.points)
			{
				lat = p.position.coordinate.y;
				lon = p.position.coordinate.x;
				writer.write("      <trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">");
				writer.newLine();
				ele = p.position.coordinate.z;
				writer.write("        <ele>");
				writer.write(ele + "");
				writer.write("</ele>");
				writer.newLine();
				time = p.timestamp;
				writer.write("        <time>");

				// The timestamp is treated as epoch milliseconds and formatted in UTC with
				// millisecond precision and a literal Z suffix.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				String dateTime = simpleDateFormat.format(new Date(time));
				writer.write(dateTime);
				writer.write("</time>");
				writer.newLine();

				if (includeSpeed)
				{
					float[] results = new float[2];
					float distance = 0;
					float bearing = 0;
					float speed = 0;

					// The first point of a segment has no predecessor to measure from
					if (latPre != null)
					{
						// distanceBetween fills results[0] with the distance in meters and
						// results[1] with the initial bearing in degrees.
						Location.distanceBetween(latPre, lonPre, p.position.coordinate.y, p.position.coordinate.x, results);
						distance = results[0];
						bearing = results[1];
						// Integer division truncates to whole seconds: 30 m over 1500 ms gives
						// 30/1 = 30 m/s, and any gap under 1000 ms gives 0 seconds, so speed is 0.
						long elapsedSeconds = (p.timestamp - timePre) / 1000;
						speed = (distance != 0 && elapsedSeconds != 0) ? distance / elapsedSeconds : 0;
					}

					writer.write("        <distance>");
					writer.write(Float.toString(distance));
					writer.write("</distance>");
					writer.newLine();

					writer.write("        <speed>");
					writer.write(Float.toString(speed));
					writer.write("</speed>");
					writer.newLine();

					writer.write("        <bearing>");
					writer.write(Float.toString(bearing));
					writer.write("</bearing>");
					writer.newLine();
				}

				writer.write("      </trkpt>");
				writer.newLine();

				// Saved so that the next point in this segment can measure from this one.
				latPre = p.position.coordinate.y;
				lonPre = p.position.coordinate.x;
				timePre = p.timestamp;
			}

			if (!mergeSegments)
			{
				writer.write("    </trkseg>");
				writer.newLine();
			}
		}

		if (mergeSegments)
		{
			writer.write("    </trkseg>");
			writer.newLine();
		}
		writer.write("  </trk>");
		writer.newLine();
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	public Void doInBackground(Void... params)
	{
		int progress = 0;
		ApplicationModel registry = ApplicationController.instance.getServiceRegistry();
		TrackDao dao = (TrackDao)registry.getProvider("tracks");
		ArrayList<? extends SyncRecord> tracks;
		RegistrationsDao formDao;
		try
		{
			formDao = (RegistrationsDao)ApplicationController.instance.getServiceRegistry().getProvider(form.getTableName());
			tracks = dao.getTracksForTable(false, form.getTableName(), selection);
			// An empty result returns without opening a file and without setting failed, so the
			// callback reports success.
			if (tracks.size() == 0)
			{
				return null;
			}
		}
		catch (Exception e)
		{
			Log.e("ExportTracksTask", "Failed to read joined track", e);
			failed = true;
			return null;
		}

		// Sets the bar to 0 out of the total before any track is written.
		publishProgress(0, tracks.size());

		FileOutputStream outputStream = null;
		ParcelFileDescriptor parcelFileDescriptor = null;

		try
		{
			// A content Uri takes precedence over filePath and is opened through the
			// ContentResolver in write mode.
			if (uri != null)
			{
				parcelFileDescriptor = ApplicationController.instance.getApplicationContext().getContentResolver().openFileDescriptor(uri, "w");
				outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
			}
			else
			{
				outputStream = new FileOutputStream(filePath);
			}

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
			GpxUtils.writeHeader(writer);

			for (SyncRecord record : tracks)
			{
				// Each record is reloaded as a full track, with its segments and points, by its
				// trackId.
				BaseTrack track = dao.getTrack(((BaseTrack) record).trackId);
				// Overwrites the shared form with this track's registration values, which
				// writeRoute and writeTrack then read.
				formDao.populateFormByShapeId(form, track.trackId);

				// Two-dimensional geometry is exported as a route; anything else is exported as a
				// track with elevation and time.
				if (form.getGeometryDimensions() == 2)
				{
					writeRoute(writer, form, track);
				}
				else
				{
					writeTrack(writer, form, track);
				}

				progress++;
				publishProgress(progress, tracks.size());
			}

			writer.write("</gpx>");
			writer.newLine();
			// Closing the writer flushes the buffered text; without it the tail of the file could
			// be lost.
			writer.close();
		}
		catch (Exception e)
		{
			// Any exception, including a failed Uri open or a write error, marks the export
			// failed; an OutOfMemoryError is recorded separately.
			failed = true;
		}
		catch (OutOfMemoryError outOfMem)
		{
			outOfMemory = true;
		}
		finally
		{
			// The stream is closed again here in case the writer was never closed because of an
			// error; close errors are ignored.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException ignored)
				{
				}
			}

			if (parcelFileDescriptor != null)
			{
				try
				{
					parcelFileDescriptor.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}

		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);

		// values[0] is the count of tracks written and values[1] is the total; statusView is
		// updated only together with the bar, so both must be set.
		if (progressBar != null)
		{
			progressBar.setMax(values[1]);
			progressBar.setProgress(values[0]);
			String s = values[0] + "/" + progressBar.getMax();
			statusView.setText(s);
		}
	}

	@Override
	public void onPostExecute(Void v)
	{
		super.onPostExecute(v);

		if (callback != null)
		{
			// failed is checked before outOfMemory; only when both are false is success reported
			// with a null message.
			if (failed)
			{
				String errorMsg = ApplicationController.instance.getResources().getString(R.string.unknown_failure_export_track);
				callback.onExportFinished(this, false, errorMsg);
			}
			else if (outOfMemory)
			{
				String errorMsg = ApplicationController.instance.getResources().getString(R.string.out_of_memory_export_track);
				callback.onExportFinished(this, false, errorMsg);
			}

			else
			{
				callback.onExportFinished(this, true, null);
			}

			// Cleared so the callback fires at most once and the task no longer holds a reference
			// to it.
			callback = null;
		}
	}
}
