package app.dialogs;

import java.util.Vector;

import app.map.GeoPoint;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

/**
 * Positive answer to the "discard the open registration?" question asked when the map is tapped
 * (kind 10): the registration closes and the tap goes on to the map activity.
 */
public final class DialogCallback implements SelectionCallback {
    public final MapActivity activity;
    public final RegistrationFragment fragment;
    public final Vector<Object> hits;
    public final GeoPoint point;
    public final int kind;

    public DialogCallback(MapActivity activity, RegistrationFragment fragment, Vector<Object> hits, GeoPoint point, int kind) {
        this.activity = activity;
        this.fragment = fragment;
        this.hits = hits;
        this.point = point;
        this.kind = kind;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        fragment.closeRegistration();
        activity.onMapTap(hits, point);
    }
}
