/*
 * Imports tracks from a content URI into the track tables and their registration forms. On a
 * worker thread doInBackground opens the stream, parses it as directions KML (importType 1) or as
 * GPX with a sanitizing reparse on failure, then for each track fills the form named by formName,
 * stores the track and its registration, and for tracks labelled "track_form" creates a start
 * point. onPreExecute shows a non-cancelable progress dialog and replaces the requested
 * orientation. onPostExecute restores that orientation, reports whether tracks is null, empty or
 * filled, posts a DataChangedEvent and finally calls the listener's onStep.
 */
package export;

import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackManager;
import app.track.TrackWaypoint;

import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;

import app.category.DataChangedEvent;
import app.markers.PoiController;
import app.dravetra.AppUtil;
import app.dravetra.GeoFileUtils;

import compat.reflect.DisplayRotationCompat;

import util.StringUtils;

import com.google.android.play.core.appupdate.f_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

/**
 * Importable track ({@link BaseTrack}) file formats: gpx and kml_directions
 * With gpx the file can contain more than one track.
 */
public final class TrackImportTask extends AsyncTask<Uri, Void, Void> {
	public final Activity activity;
	public final int importType;
	public final String formName;
	public final ExportStepListener listener;
	/**
	 * Stays null when the stream cannot be opened or neither GPX parse succeeds; onPostExecute
	 * shows a parse error for null and a no-tracks toast for an empty list.
	 */
	public ArrayList<BaseTrack> tracks = null;
	/**
	 * Requested orientation saved in onPreExecute and put back in onPostExecute.
	 */
	public int savedOrientation = 0;
	public AlertDialogWrapper progressDialog = null;


	public TrackImportTask(final int importType, final String formName, final FragmentActivity activity,
												 final ExportStepListener listener)
	{
		this.importType = importType;
		this.formName = formName;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public Void doInBackground(final Uri ... params) {
		// Only the first URI is used; its last path segment later names tracks that have no name.
		final Uri uri = params[0];

		InputStream inputStream;
		try {
			final ContentResolver cr = ApplicationController.instance.getApplicationContext()
																	 .getContentResolver();
			inputStream = cr.openInputStream(uri);
		}
		catch (final Exception e) {
			// Any failure opening the stream ends the task with tracks still null.
			return null;
		}

		// import type 1: directions KML holding a single track
		if (this.importType == 1) {

			this.tracks = new ArrayList<BaseTrack>();
			final BaseTrack track = AppUtil.parseDirectionsKml(inputStream, this.formName);
			if (track != null) {
				this.tracks.add(track);
			}
		}
		else {
			f_2 gpxResult = GeoFileUtils.parseGpx(inputStream, this.formName);
			// On a null strict parse the stream is closed and reopened from the URI, so the
			// sanitizing parser starts from the beginning of the data; a failed reopen ends the
			// task with tracks null.
			if (gpxResult == null) {
				try {
					inputStream.close();

					final ContentResolver cr = ApplicationController.instance.getApplicationContext()
																			 .getContentResolver();
					inputStream = cr.openInputStream(uri);
				}
				catch (final IOException e1) {
					return null;
				}

				gpxResult = GeoFileUtils.parseGpxSanitized(inputStream, this.formName);
			}
			if (gpxResult != null) {
				// The result's f and g lists, when present, are appended in that order; a result
				// with neither still yields an empty, non-null list.
				final ArrayList<BaseTrack> tracks = new ArrayList<BaseTrack>();
				if (gpxResult.f != null) {
					tracks.addAll((ArrayList) gpxResult.f);
				}
				if (gpxResult.g != null) {
					tracks.addAll((ArrayList) gpxResult.g);
				}

				this.tracks = tracks;
			}
		}

		try {
			inputStream.close();
		}
		catch (final IOException e) {
		}

		// Storage runs only for a non-empty list; the three DAOs come from the service registry
		// keyed by "tracks", the form name and "track_start_point".
		if (this.tracks != null && this.tracks.size() > 0)
		{
			final TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getService("tracks");
			final RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getService(this.formName);
			final RegistrationsDao trackStartDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getService("track_start_point");

			int i = 0;
			while (i < this.tracks.size())
			{
				final BaseTrack t = this.tracks.get(i);
				final String filename = params[0].getLastPathSegment();

				// The counter is incremented before use, so default names are 1-based: the second
				// unnamed track from route.gpx becomes "route.gpx 2".
				i++;
				final Form form = ApplicationController.instance
																.getServiceRegistry()
																.formsList
																.getFormFromTableName(this.formName);
				// clearContent runs before any field is set, so this registration holds only what
				// this iteration writes.
				form.clearContent();

				final Form trackForm = ApplicationController.instance
																		 .getServiceRegistry()
																		 .formsList
																		 .getTrackForm();

				// All three branches follow one pattern: the kind's category code list is scanned
				// for an entry whose code equals the track's opacity, its external value goes into
				// custom_category, then name and description go into the kind's own fields.
				if (this.formName.equals(trackForm.getTableName())) {

					final ArrayList<CodelistEntry> tracksegments =
							(ArrayList<CodelistEntry>) ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_track");
					for (final CodelistEntry ce : tracksegments)
					{
						if (ce.getCode() == t.opacity)
						{
							final Field pathCategory = form.getField("custom_category");
							pathCategory.setValueText(ce.getExternalValue());
						}
					}

					if (t.segments.size() > 0 && t.segments.get(0).points.size() > 0) {
						// The first point of the first segment gives the start time, which also
						// becomes the registered and updated dates as a decimal string.
						final long time = t.segments.get(0).points.get(0).timestamp;
						t.startTime = time;

						final Field registeredDate = trackForm.getRegisteredDateField();
						final Field updatedDate = trackForm.getUpdatedDateField();
						if (registeredDate != null && updatedDate != null) {
							registeredDate.setValueText(time + "");
							updatedDate.setValueText(time + "");
						}
					}

					final Field trackName = form.getField("track_name");
					if (trackName != null) {
						if (t.name == null) {
							t.name = filename + " " + i;
						}
						trackName.setValueText(t.name);
					}

					final Field trackDesc = form.getField("track_description");
					if (trackDesc != null) {
						trackDesc.setValueText(t.description);
					}
				} else if (this.formName.equals("route_form")) {

					final ArrayList<CodelistEntry> tracksegments =
							(ArrayList<CodelistEntry>) ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_route");
					for (final CodelistEntry ce : tracksegments) {
						if (ce.getCode() == t.opacity) {
							final Field pathCategory = form.getField("custom_category");
							pathCategory.setValueText(ce.getExternalValue());
						}
					}

					Field trackName = form.getField("route_name");
					if (trackName != null) {
						if (t.name == null) {
							t.name = filename + " " + i;
						}
						trackName.setValueText(t.name);
					}

					Field trackDesc = form.getField("route_description");
					if (trackDesc != null) {
						trackDesc.setValueText(t.description);
					}
				} else if (this.formName.equals("area_form")) {

					final ArrayList<CodelistEntry> tracksegments =
							(ArrayList<CodelistEntry>) ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_area");
					for (final CodelistEntry ce : tracksegments)
					{
						if (ce.getCode() == t.opacity) {
							final Field pathCategory = form.getField("custom_category");
							pathCategory.setValueText(ce.getExternalValue());
						}
					}

					final Field trackName = form.getField("area_name");
					if (trackName != null) {
						if (t.name == null) {
							t.name = filename + " " + i;
						}
						trackName.setValueText(t.name);
					}

					final Field trackDesc = form.getField("area_description");
					if (trackDesc != null) {
						trackDesc.setValueText(t.description);
					}

					// close the area with the first point of segment 0
					// and fill it with even-odd
					if (!t.evenOdd) {
						final Segment segment = t.segments.get(0);
						final TrackWaypoint poi = t.segments.get(0).points.get(0);
						// The closing point is appended and set as pendingPoint while holding the
						// segment's lock.
						synchronized (segment) {
							segment.points.add(poi);
							segment.pendingPoint = poi;
						}

						final Segment s = t.segments.get(0);
						s.evenOdd = true;
						// If the segment has no path yet, only the even-odd flags are set.
						if (s.path != null) {
							s.path.setFillType(Path.FillType.EVEN_ODD);
						}
						t.setEvenOddFill();
					}
				}

				// Total distance is taken after the area branch may have appended its closing
				// point.
				t.totalDistance = t.getLength();
				trackDao.insertTrack(t);

				// The registration is linked to the stored track through t.trackId.
				registrationsDao.insertRegistration(form, t.trackId, false, null);

				// Start points depend on the track's label, not on formName.
				if (t.label.equals("track_form")) {
					TrackManager.getInstance().createStartPoint(trackStartDao, t);
				}
			}
		}
		return null;
	}

	@Override
	public void onPreExecute() {

		super.onPreExecute();
		final AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
		builder.setTitle(R.string.reading_file);
		builder.setMessage(R.string.please_wait);

		builder.cancelable = false;
		builder.canceledOnTouchOutside = false;
		builder.progressIndeterminate = true;

		this.progressDialog = builder.create();

		// The current requested orientation is saved before being replaced, so onPostExecute can
		// restore it.
		this.savedOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(this.activity));
	}

	@Override
	public void onPostExecute(final Void result)
	{
		// Dismissal and orientation restore come first, so they happen whatever the outcome.
		this.progressDialog.dismiss();
		this.activity.setRequestedOrientation(this.savedOrientation);

		if (this.tracks == null) {
			GeoFileUtils.showTextDialog(this.activity, this.activity.getResources().getString(R.string.could_not_Parse_gpx));
		} else if (this.tracks.size() == 0) {
			StringUtils.showToast(ApplicationController.instance, R.string.no_tracks_in_file, Toast.LENGTH_LONG);
		} else {
			Toast.makeText(ApplicationController.instance.getApplicationContext(),
					this.activity.getResources().getString(R.string.numberOfImportedTracks) + " " + this.tracks.size(), Toast.LENGTH_LONG).show();
		}

		// The change event is posted even when nothing was imported.
		ApplicationController.eventBus.post(new DataChangedEvent());

		// On the map screen the track manager reloads and, for track imports, POI listeners are
		// notified; any other activity gets result code 2 instead.
		if (this.activity instanceof MapActivity) {
			if (this.formName.equals("track_form")) {
				PoiController.getInstance().notifyListeners();
			}
			// notify the TrackManager
			TrackManager.getInstance().loadTracks();
		}
		else {
			this.activity.setResult(2);
		}

		// The listener is optional and is told last, after every other notification.
		if (this.listener != null) {
			this.listener.onStep();
		}
	}
}
