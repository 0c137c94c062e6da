/*
 * Fetches a route in the background and shows it on the map. onPreExecute opens a progress dialog
 * whose button cancels the task. doInBackground builds a KML route request from the start and end
 * points and the RouteConfig, parses the reply into a Track, and frees the connection and stream
 * held on the config. onPostExecute either makes the track the current and selected one or shows a
 * toast, then closes both the progress dialog and the directions fragment. onCancelled closes the
 * progress dialog when the task is cancelled.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import app.map.GeoPoint;
import app.dravetra.AppUtil;
import app.track.TrackManager;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import routing.RouteConfig;
import util.StringUtils;
import app.track.Segment;
import app.track.Track;
import util.CategoryUtil;

public final class DirectionsLoader extends AsyncTask<Void,Void,Void>
{
	public final DirectionsFragment fragment;
	/**
	 * Stays null when the download or parse fails, which onPostExecute reports as a load failure.
	 */
	public Track result;
	public ProgressDialog progressDialog;
	public final GeoPoint start;
	public final GeoPoint end;
	public final int transportType;
	public final int routeType;
	
	public DirectionsLoader(DirectionsFragment fragment, GeoPoint start,
			GeoPoint end, int transport, int bikeType, int footType, int route){
		super();
		this.fragment = fragment;
		this.start = start;
		this.end = end;
		this.transportType = transport;
		this.routeType = route;
	}
	
	 @Override
	 protected void onPostExecute(Void p) {
		 ApplicationController app = ApplicationController.instance;
		 
		 if (result != null) {
			 // A track counts as found only if its first segment has points; a parsed track
			 // without them gets the could-not-be-found toast instead.
			 if (result.segments != null &&
					 result.segments.size() > 0 && result.segments.get(0).points.size() > 0) {
				 // The route is drawn as the track layer's highlighted (current) track.
				 TrackManager trackLayer = app.getModel().trackLayer;
				 trackLayer.currentTrack = result;
				 
				 app.getModel().pointStore.updatePoi(null);
				 
				 app.getModel().trackStore.setSelectedTrack(result);
			 } else {
				 StringUtils.showToast(
						 app, 
						 R.string.directions_could_not_be_found,
						 Toast.LENGTH_LONG);
			 }
		 } else {
			 StringUtils.showToast(
					 app,
					 R.string.directions_could_not_be_loaded,
					 Toast.LENGTH_LONG);
		 }
		 
		 // Dismiss can throw if the dialog's window is already gone. Ignoring that lets dismiss still
		 // run.
		 try { if (null != progressDialog) progressDialog.dismiss(); } catch (Exception e) {}
		 // The fragment is closed after both success and failure.
		 fragment.dismiss();
		 progressDialog = null;
	 }

	 @Override
	 protected void onPreExecute() {
		 progressDialog = new ProgressDialog(fragment.getActivity());
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage(fragment.getActivity().getText(R.string.directions_progress_message));
		 // The OK button goes to DialogButtonListener mode 0, which calls dismiss and cancels this
		 // task.
		 progressDialog.setCancelable(true);
		 progressDialog.setButton(
				 DialogInterface.BUTTON_POSITIVE,
				 fragment.getActivity().getText(R.string.ok),
				 new DialogButtonListener(this));
		 progressDialog.show();
	 }

	 @Override
	 protected Void doInBackground(Void... request_)
	 {
		 RouteConfig config = fragment.routeConfig;
		 Object formatter = config.formatter;
		 Track intermediate = null;
		 
		 try {
			 // Latitude is taken from coordinate.y and longitude from coordinate.x, each formatted
			 // with the config's locale-independent formatter.
			 String url = String.format("https://www.yournavigation.org/api/1.0/gosmore.php?format=kml&flat=%s&flon=%s&tlat=%s&tlon=%s&v=%s&fast=%s&layer=mapnik",
					 ((DecimalFormat) formatter).format(start.coordinate.y),
					 ((DecimalFormat) formatter).format(start.coordinate.x),
					 ((DecimalFormat) formatter).format(end.coordinate.y),
					 ((DecimalFormat) formatter).format(end.coordinate.x),
					 config.transportNames[CategoryUtil.ordinal(transportType)],
					 config.fastValues[CategoryUtil.ordinal(routeType)]);
			 // Any exception here, whether from the URL, the network or the parse, is logged and
			 // leaves intermediate null.
			 intermediate = (Track) AppUtil.parseDirectionsKml(config.openStream(new URL(url)), null);
		 } catch (Exception e) {
			 Log.e("TurnByTurnNavLoader", "Exception during read of app info", e);
		 } finally {
			 // Release the connection and stream held by the route config
			 HttpURLConnection connection = config.connection;
			 // The fields are set to null after release so a later run does not close them again.
			 if (connection != null) {
				 connection.disconnect();
				 config.connection = null;
			 }
			 InputStream stream = config.inputStream;
			 if (stream != null) {
				 try {
					 stream.close();
				 } catch (IOException e) {}
				 config.inputStream = null;
			 }
		 }
		 
		 // Stored on the task for onPostExecute rather than returned, since the result type is
		 // Void.
		 this.result = intermediate;
		 return null;
	 }
	 
	 /**
	 * Callback method to be executed if the task is cancelled.
	 */
		@Override 
		protected void onCancelled() {
			// A cancelled task gets no onPostExecute, so the progress dialog is closed here. dismiss is
			// not called on this path.
			super.onCancelled();
			
			try { if (null != progressDialog) progressDialog.dismiss(); } catch (Exception e) {}
			progressDialog = null;
		}
}
