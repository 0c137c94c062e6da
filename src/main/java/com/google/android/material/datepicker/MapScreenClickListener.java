package com.google.android.material.datepicker;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import app.callback2.TrackerModel;
import app.map.GeoPoint;
import app.map.buttons.MapMenuButton;
import app.map.buttons.ScaleMapButton;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.ui.activities.AddressSearchActivity;

/**
 * The app's click listeners of the map screen's buttons (not a Material class); kind tells which
 * button was pressed.
 */
public final class MapScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public MapScreenClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4:
                // "Restart" on the update-downloaded snackbar installs the downloaded update.
                ((MapActivity) owner).appUpdateManager.completeUpdate();
                break;
            case 5: {
                // The search button opens the place and address search around the crosshair and the
                // last known own position.
                MapActivity activity = (MapActivity) owner;
                Intent intent = new Intent(activity, AddressSearchActivity.class);
                GeoPoint center = activity.mapView.getMapCenterLatLon();
                if (center != null) {
                    intent.putExtra("crossHairLatitude", center.getLatitude());
                    intent.putExtra("crossHairLongitude", center.getLongitude());
                }
                Location own = TrackerModel.getInstance().lastLocation;
                if (own != null) {
                    intent.putExtra("latitude", own.getLatitude());
                    intent.putExtra("longitude", own.getLongitude());
                }
                activity.startActivityForResult(intent, no.soldetec.ui.activities.MapActivity.ADDRESS_SEARCH);
                break;
            }
            case 6:
                // The upload/download button opens or closes its menu.
                ((MapMenuButton) owner).menu.toggle();
                break;
            case 7:
                // The opacity and scaling button opens or closes its menu.
                ((ScaleMapButton) owner).scaleMenu.toggle();
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
