/*
 * Clears whatever the map has selected when the view is clicked. A selected point of interest
 * takes priority over a selected track: the point is hidden, and if it marks a track start, the
 * matching track is hidden too. Otherwise a selected track is either collapsed (when tracks are
 * shown as points and it is the form track) or hidden and unselected. Both paths end by resetting
 * the point store's selection and reloading tracks.
 */
package app.mapactions;

import android.content.SharedPreferences;
import android.view.View;

import app.track.TrackManager;
import app.track.BaseTrack;

import registration.RegistrationsModel;

import no.soldetec.ApplicationController;

import app.storage2.PointDao;
import app.storage2.TrackDao;

import app.callback2.TrackerModel;

import app.markers.Poi;

public final class ClearSelectionClickListener implements View.OnClickListener{
    @Override
    public final void onClick(View v) {
        // Both selections are read up front, before any branch changes them.
        BaseTrack selected_track = ApplicationController.instance.getServiceRegistry().trackManager.selectedTrack;
        Poi poi = ApplicationController.instance.getServiceRegistry().pointStore.selectedPoi;
        TrackManager trackManager = ApplicationController.instance.getServiceRegistry().trackManager;
        if (poi != null) {
            PointDao dao = (PointDao)ApplicationController.instance.getServiceRegistry().getDao("points");
            // The point is hidden by its description and id, not deleted.
            dao.setVisible(poi.description,poi.id,false);
            ApplicationController.instance.getServiceRegistry().pointStore.updatePoi(null);
            if(poi.description.equals("track_start_point")) {
                // The selected geometry is assumed to be a BaseTrack; any other type throws
                // ClassCastException.
                BaseTrack selection = (BaseTrack) RegistrationsModel.getInstance().getSelectedGeometry();
                // Both the model's selection and the matching track held by the track manager are
                // marked invisible, but only the selection is written back through the DAO.
                if(selection != null){
                    BaseTrack track = TrackManager.getInstance().findTrack(selection.label,selection.trackId);
                    if(track!=null){
                        track.visible = false;
                    }
                    selection.visible = false;
                    TrackDao.getInstance().updateTrack(selection,false);
                }
            }

        } else if (selected_track != null) {
            SharedPreferences pref = ApplicationController.instance.preferences;
            boolean displayPointsInsteadOfTracks = pref.getBoolean("displayTracksAsPoints", false);
            // Only the track labelled track_form is collapsed, and only when the
            // displayTracksAsPoints preference is on (it defaults to false); highlightedTrackId is
            // reset to -1 first.
            if(displayPointsInsteadOfTracks && selected_track.label.equals("track_form")){
                TrackManager.getInstance().highlightedTrackId = -1L;
                selected_track.collapseToFirstPoint();
                trackManager.setSelectedTrack(null);
            }
            else {
                selected_track.visible = false;
                //remove from map, dont delete from db.
                TrackDao dao = (TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks");
                dao.updateTrack(selected_track, false);
                String name = selected_track.name;
                // A track named Veibeskrivelse is dropped as the pending track and the idle
                // notifier is told; the manager's selected track is not cleared in this case.
                if (name != null && name.equals("Veibeskrivelse") ) {
                    TrackerModel trackerModel_ = TrackerModel.getInstance();
                    trackerModel_.pendingTrack = null;
                    trackerModel_.idleNotifier.notifyChange(null);

                } else {
                    trackManager.setSelectedTrack(null);
                }
            }
        }
        // Runs on every click, even when nothing was selected.
        ApplicationController.instance.getServiceRegistry().pointStore.updateSelection(false, false);
        trackManager.loadTracks();

    }
}
