package app.callbacks;

import android.os.Handler;
import android.os.Message;

import app.track.BaseTrack;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;

/**
 * Handler callback with a kind code. Kind 2, the location info view: message 0, sent every second
 * while a track is recorded, refreshes its elapsed time and recorded distance. (Kind 1 is
 * app.snackbar.SnackbarManager's timeout; that copy still lacks its record classes.)
 */
public final class SnackbarHandlerCallback implements Handler.Callback {
    public final int kind;
    public final Object owner;

    public SnackbarHandlerCallback(LocationInfoViewOpaque view, int kind) {
        this.owner = view;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        LocationInfoViewOpaque view = (LocationInfoViewOpaque) owner;
        BaseTrack track = view.mapLayer == null ? null : view.mapLayer.currentTrack;
        if (track == null) {
            return true;
        }
        long seconds = Math.max(0L, (System.currentTimeMillis() - track.startTime) / 1000L);
        view.speedLabel.setText(String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        double meters = track.getLength();
        if (view.distanceUnit != 0) {
            view.speedValue.setText(view.preciseDecimalFormat.format(meters / 1852.0) + view.nauticalMileUnit);
        } else if (meters < 1000) {
            view.speedValue.setText(Math.round(meters) + " m");
        } else {
            view.speedValue.setText(view.numberFormat.format(meters / 1000.0) + " km");
        }
        return true;
    }
}
