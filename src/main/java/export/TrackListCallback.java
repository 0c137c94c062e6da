package export;

import java.util.ArrayList;

import app.track.BaseTrack;

/**
 * Receives, once the live-point services are loaded, the names of those that failed.
 */
public interface TrackListCallback
{
	public void onTracksLoaded (ArrayList<String> errorMessages);
}
