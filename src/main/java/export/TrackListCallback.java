package export;

import java.util.ArrayList;

import app.track.Track2;

/**
 * Receives the tracks once loading has finished.
 */
public interface TrackListCallback
{
	public void onTracksLoaded (ArrayList<Track2> tracks);
}
