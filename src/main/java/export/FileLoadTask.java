/*
 * Loads tracks from a local file on a worker thread, then on the UI thread either feeds the first
 * track to a graph view model or installs the tracks on the map. doInBackground picks the parser
 * by whether the file name contains ".gpx", stamps each track with its source file and leaves the
 * result in loadedTracks. It always returns null, so onPostExecute reads loadedTracks rather than
 * its argument. The caller sets the public fields before executing.
 */
package export;

import android.os.AsyncTask;

import app.track.BaseTrack;
import app.markers.Poi;
import app.search.TrackGraphViewModel;
import app.track2.TrackGraphInfo;
import app.map.overlay.TracksController;
import app.dravetra.AppUtil;
import app.dravetra.GeoFileUtils;

import gpx.parser.GpxParser;

import h9.KmlHandler;

import util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public final class FileLoadTask extends AsyncTask<Void, Void, BaseTrack> {
	public com.google.android.material.bottomappbar.b_2 bottomAppBar;
	public MapActivity mapActivity;
	public TracksController controller;

	public String filePath;
	public String errorMessage;
	public ArrayList<BaseTrack> loadedTracks;
	public boolean skipLoad;
	public boolean zoomToTrack;
	public boolean centerOnFirst;

	@Override
	public BaseTrack doInBackground (Void... params)
	{
		// With skipLoad set, nothing is parsed and loadedTracks keeps whatever the caller put
		// there, which the map recentering below still uses.
		if (!this.skipLoad)
		{
			File file = new File (this.filePath);
			if (file.exists ())
			{
				// This is a substring match, so a name such as a.gpx.kml also takes the GPX path;
				// every other file goes to the KML handler.
				if (file.getName ().contains (".gpx"))
				{
					GpxParser handler = new GpxParser ();
					handler = (GpxParser) GeoFileUtils.parseFileWithHandler (file, handler);

					// A null handler leaves loadedTracks null, which onPostExecute treats as a
					// failed load.
					if (handler != null)
					{
						ArrayList<BaseTrack> tracks = handler.collectAll ();
						if (tracks != null)
						{
							for (BaseTrack t : tracks)
							{
								t.file = file;
							}
						}
						this.loadedTracks = tracks;
					}
					else {
						this.loadedTracks = null;
					}

				}
				else
				{
					KmlHandler handler = new KmlHandler (null);
					handler = (KmlHandler) AppUtil.parseKmlFile(file, handler);

					if (handler != null) {
						BaseTrack track = handler.result;
						if (track != null) {
							track.file = file;
							// A KML file yields at most one track, wrapped in a one-element list
							// so both branches produce the same shape.
							ArrayList<BaseTrack> tracks = new ArrayList<BaseTrack>();
							tracks.add(track);
							this.loadedTracks = tracks;
						} else {
							this.loadedTracks = null;
						}
					} else {
						this.loadedTracks = null;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(BaseTrack result)
	{
		super.onPostExecute (result);

		// With a bottom app bar attached, only the graph is updated; the controller and map view
		// are left alone.
		if (this.bottomAppBar != null) {

			if (this.loadedTracks != null && this.loadedTracks.size() > 0) {
				((TrackGraphViewModel) this.bottomAppBar.f).trackData.setValue(new TrackGraphInfo(this.loadedTracks.get(0)));
			}
		}
		else {
			if (!this.skipLoad)
			{
				// The list assignment and menu refresh happen under the controller's lock, so code
				// synchronizing on the same controller sees both together.
				synchronized (this.controller)
				{
					this.controller.tracks = this.loadedTracks;
					this.controller.activity.invalidateOptionsMenu ();
				}

				// A null list means the file was missing or unparseable: the error dialog is
				// shown, the "track" preference is set to an empty string, and the method returns
				// before any recentering.
				if (this.loadedTracks == null)
				{
					GeoFileUtils.showTextDialog (this.mapActivity, this.errorMessage);
					ApplicationController.instance.preferences.edit ().putString ("track", "").apply ();
					return;
				}
				ArrayList<Poi> points = new ArrayList<Poi> ();
				Iterator<BaseTrack> iter = this.loadedTracks.iterator ();
				while (iter.hasNext ())
				{
					BaseTrack track = iter.next ();
					if (track.pendingPoints != null)
					{
						points.addAll (track.pendingPoints);
					}
				}
			}

			MapView mapView = this.mapActivity.mapView;
			if (mapView != null)
			{
				// centerOnFirst takes precedence: with segments, the map centers on the first
				// track's first location, otherwise on the last location of
				// ListUtils.get(loadedTracks, 1); a first track without segments but with pending
				// points centers on its first point.
				if (this.centerOnFirst || this.zoomToTrack)
				{
					if (this.loadedTracks != null)
					{
						if (this.loadedTracks.size () > 0 && this.loadedTracks.get (0).segments.size () > 0)
						{
							if (this.centerOnFirst)
							{
								mapView.setMapCenter (this.loadedTracks.get (0).getFirstLocation (), true, true);
							}
							else
							{
								mapView.setMapCenter (ListUtils.get (this.loadedTracks, 1).getLastLocation (), true, true);
							}
						}
						else if (this.loadedTracks.size () > 0 && this.loadedTracks.get (0).pendingPoints != null && this.loadedTracks.get (0).pendingPoints.size () > 0)
						{
							mapView.setMapCenter (((Poi) this.loadedTracks.get (0).pendingPoints.get (0)).locationInfo, true, true);
						}
					}
				}
				// The redraw is posted even when no recentering happened.
				mapView.postInvalidate ();
			}
		}
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute ();
	}
}
