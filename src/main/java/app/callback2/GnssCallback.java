package app.callback2;

import android.location.GnssStatus;

import java.util.ArrayList;

/**
 * Satellite status from the GNSS API (API 24 and later), handed to the tracker model's satellite observers in the
 * same form as its GpsStatus listener builds.
 */
public final class GnssCallback extends GnssStatus.Callback {
    public final TrackerModel owner;

    public GnssCallback(TrackerModel owner) {
        this.owner = owner;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        ArrayList<Viewport> satellites = new ArrayList<>();
        // As in TrackerModel.onGpsStatusChanged: minX elevation, minY azimuth, visible used in the fix, opacity the
        // signal strength.
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            Viewport viewport = new Viewport();
            viewport.minX = status.getElevationDegrees(i);
            viewport.minY = status.getAzimuthDegrees(i);
            viewport.visible = status.usedInFix(i);
            viewport.opacity = status.getCn0DbHz(i);
            satellites.add(viewport);
        }
        owner.satelliteNotifier.notifyChange(satellites);
    }
}
