/*
 * Holds the graph data for the track graph screen as LiveData and starts loading it on the first
 * request. loadTrack picks one source in this order: a GPX file path, a stored track id, the track
 * being recorded, then the selected track. It hands the load to a FileLoadTask or a new thread.
 * gpxPath and trackId must be set before the first loadTrack call, since later calls return the
 * existing LiveData without loading again. onCleared empties the graph series when the view model
 * is discarded.
 */
package app.search;

import android.support.v4.media.g_2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track2.TrackGraphInfo;
import com.google.android.material.bottomappbar.b_2;
import export.FileLoadTask;
import no.soldetec.ApplicationController;

public final class TrackGraphViewModel extends ViewModel {
    /**
     * Created lazily by loadTrack. When no source applies, it is returned with no value set.
     */
    public MutableLiveData trackData;
    public String gpxPath;
    /**
     * -1 means no stored track, and loadTrack only uses ids above -1.
     */
    public long trackId;

    @Override
    public void onCleared() {
        // Empties each series list before dropping the value, so the lists are cleared even if
        // another object still holds this TrackGraphInfo.
        if (trackData != null) {
            final TrackGraphInfo trackGraphInfo = (TrackGraphInfo) trackData.getValue();
            if (trackGraphInfo != null) {
                trackGraphInfo.altitudeByDistance.clear();
                trackGraphInfo.altitudeByTime.clear();
                trackGraphInfo.speedByDistance.clear();
                trackGraphInfo.speedByTime.clear();
                trackGraphInfo.distanceByTime.clear();
                trackGraphInfo.kmSegments.clear();
                trackData.setValue(null);
            }
        }
    }
    
    public MutableLiveData loadTrack() {
        if (trackData == null) {
            trackData = new MutableLiveData();
            if (gpxPath != null) {
                final String path = gpxPath;
                final b_2 callback = new b_2(this);
                final FileLoadTask task = new FileLoadTask();
                task.skipLoad = false;
                task.filePath = path;
                task.bottomAppBar = callback;
                task.execute(new Void[0]);
            } else if (trackId > -1) {
                // The DAO lookup runs on the calling thread. Only the work given to g_2 runs on
                // the new thread.
                final BaseTrack track = ((TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks")).getTrack(trackId);
                new Thread(new g_2(29, this, track)).start();
            } else if (ApplicationController.instance.getServiceRegistry().trackRecorder.currentTrack != null) {
                final BaseTrack track = ApplicationController.instance.getServiceRegistry().trackRecorder.currentTrack;
                new Thread(new g_2(29, this, track)).start();
            } else if (ApplicationController.instance.getServiceRegistry().trackStore.selectedTrack != null) {
                final BaseTrack track = ApplicationController.instance.getServiceRegistry().trackStore.selectedTrack;
                new Thread(new g_2(29, this, track)).start();
            }
        }
        return trackData;
    }
    
    public TrackGraphViewModel() {
        super();
        gpxPath = null;
        // With -1 the stored-track branch is skipped unless a caller sets a non-negative id.
        trackId = -1L;
    }
}
