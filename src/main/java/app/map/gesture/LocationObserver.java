/*
 * An Observer that refreshes a LocationInfoViewOpaque in one of two ways, chosen by kind. Kind 0
 * expects each notification to carry a Location and passes it to the view's bearing, distance,
 * speed and altitude updaters. It then shows the coordinate when the map follows the position. Any
 * other kind ignores the notification data and turns the track timer display on or off, depending
 * on whether the map layer has a current track. It starts or stops a one-second Timer to match.
 */
package app.map.gesture;

import android.graphics.Color;
import android.location.Location;
import android.view.View;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import app.map.GeoPoint;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;

public final class LocationObserver implements Observer {

    public int kind;
    public final LocationInfoViewOpaque infoView;

    public LocationObserver(LocationInfoViewOpaque locationInfoView) {
        // Kind 0 is the location update branch.
        this(locationInfoView, 0);
    }

    /**
     * The Object argument only selects kind 1 and is not used otherwise.
     */
    public LocationObserver(LocationInfoViewOpaque locationInfoView, Object obj) {
        this(locationInfoView, 1);
    }

    public LocationObserver(LocationInfoViewOpaque locationInfoView, int kind) {
        this.kind = kind;
        this.infoView = locationInfoView;
    }

    @Override
    public final void update(Observable observable, Object data) {
        LocationInfoViewOpaque locationInfoView = this.infoView;
        switch (this.kind) {
            case 0:
                // A null Location is passed unchanged to the static updaters, and only the
                // centring step below checks for null.
                Location location = (Location) data;
                LocationInfoViewOpaque.updateNavigationBearing(locationInfoView, location);
                LocationInfoViewOpaque.updateNavigationDistance(locationInfoView, location);
                LocationInfoViewOpaque.updateCrosshairBearing(locationInfoView, location);
                LocationInfoViewOpaque.updateCrosshairDistance(locationInfoView, location);
                LocationInfoViewOpaque.updateBearing(locationInfoView, location);
                LocationInfoViewOpaque.updateSpeed(locationInfoView, location);
                LocationInfoViewOpaque.updateAltitude(locationInfoView, location);
                // The first fix while following the position switches the view into centred mode
                // once: it hides the placeholder and crosshair coordinate and turns the coordinate
                // text black. Later fixes only update the text.
                if (locationInfoView.mapView.slaveToPosition && location != null) {
                    if (!locationInfoView.isMapCentered) {
                        locationInfoView.isMapCentered = true;
                        locationInfoView.placeholderView.setVisibility(View.GONE);
                        locationInfoView.crosshairCoordinateView.setVisibility(View.GONE);
                        locationInfoView.coordinateView.setTextColor(Color.BLACK);
                        locationInfoView.coordinateSecondView.setTextColor(Color.BLACK);
                    }

                    locationInfoView.updateCoordinateText(new GeoPoint(location.getLatitude(), location.getLongitude()));
                }
                break;
            default:
                if (locationInfoView.mapLayer.currentTrack != null) {
                    locationInfoView.speedLabel.setText("00:00:00");
                    // With a track active, the fields are reset to zero before they are shown. A
                    // distanceUnit of 0 shows "0 m", and any other unit appends nauticalMileUnit
                    // to "0".
                    if (locationInfoView.distanceUnit == 0) {
                        locationInfoView.speedValue.setText("0 m");
                    } else {
                        locationInfoView.speedValue.setText("0" + locationInfoView.nauticalMileUnit);
                    }

                    locationInfoView.speedLabel.setVisibility(View.VISIBLE);
                    locationInfoView.speedValue.setVisibility(View.VISIBLE);
                    // The null check means repeated notifications keep a single Timer, whose task
                    // runs at once and then every 1000 ms.
                    if (locationInfoView.heightTimer == null) {
                        locationInfoView.heightTimer = new Timer();
                        LocationInfoTimerTask timerTask = new LocationInfoTimerTask(locationInfoView);
                        locationInfoView.heightTimerTask = timerTask;
                        locationInfoView.heightTimer.scheduleAtFixedRate(timerTask, 0L, 1000L);
                    }
                } else {
                    locationInfoView.speedLabel.setVisibility(View.GONE);
                    locationInfoView.speedValue.setVisibility(View.GONE);
                    // Both task and timer are cancelled and cleared so a later track creates a new
                    // Timer, since a cancelled java.util.Timer cannot schedule again.
                    if (locationInfoView.heightTimer != null) {
                        locationInfoView.heightTimerTask.cancel();
                        locationInfoView.heightTimer.cancel();
                        locationInfoView.heightTimerTask = null;
                        locationInfoView.heightTimer = null;
                    }
                }
        }

    }
}
