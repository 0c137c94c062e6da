/*
 * Runs one of two dialog actions chosen by kind, with target holding the object that action needs.
 */
package app.registration;

import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;

import app.map.gesture.RouteClickListener;
import app.track.TrackManager;

import no.soldetec.ui.fragments.registration.RegistrationFragment;

public final class DialogCallbackListener implements SelectionCallback {
    public final int kind;
    public final Object target;

    public DialogCallbackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction which) {
        switch (this.kind) {
            // Kind 0 reaches a RegistrationFragment through the casts below and closes it after
            // dismissing; a target of any other type throws ClassCastException.
            case 0:
                dialog.dismiss();
                final RegistrationFragment fragment = ((SaveRegistrationListener) ((com.google.android.play.core.appupdate.f_2) this.target).h).fragment;
                fragment.closeRegistration();
                return;
            default:
                // Any other kind expects a RouteClickListener. Long panning is turned back on,
                // after FormChoiceListener turned it off for lines and areas, and the shared
                // TrackManager is reset and its listeners notified.
                RouteClickListener listener = (RouteClickListener) this.target;
                listener.routeView.activity.mapView.setLongPanEnabled(true);
                TrackManager.getInstance().reset();
                TrackManager.getInstance().notifyListeners();
                return;
        }
    }
}
