/*
 * Handles clicks on the route drawing view. Action 0 asks whether to delete changes, and any other
 * action saves the current track and opens the form that registers it. The save path reads the
 * shared TrackManager and RegistrationsModel singletons and the "tracks" service. It inserts or
 * updates the track, sets the form's shape id, hides the track cards and notifies listeners. It
 * then opens the registration panel or a TrackFormDialog. If saving throws TooFewPointsException,
 * the path stops and the message is shown in an OK dialog.
 */
package app.map.gesture;

import android.content.Intent;
import android.view.View;

import app.dialog.TrackFormDialog;
import app.dravetra.AppUtil;
import app.map.layers.MapLayerHelper;
import app.registration.DialogCallbackListener;
import registration.RegistrationsModel;
import app.selection.AlertDialogBuilder;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track.TrackManager;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.registration.TooFewPointsException;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.RegistrationActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;
import no.soldetec.ui.views.map.RouteView;

public final class RouteClickListener implements View.OnClickListener {

    /**
     * 0 selects the delete prompt, and any other value selects save and register.
     */
    public final int action;
    public final RouteView routeView;

    public RouteClickListener(RouteView routeView, int action) {
        this.action = action;
        this.routeView = routeView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AlertDialogBuilder builder = new AlertDialogBuilder(routeView.activity);
                builder.setMessage(R.string.do_you_want_to_delete_changes);
                builder.cancelable = false;
                builder.canceledOnTouchOutside = false;
                builder.setPositiveButton(R.string.yes);
                builder.setNegativeButton(R.string.no);
                // The yes/no answer is handled by a DialogCallbackListener built with this
                // listener and code 3.
                builder.callback = new DialogCallbackListener(this, 3);
                builder.create();
                return;
            default:
                TrackManager trackManager = TrackManager.getInstance();
                RegistrationsModel registrationsModel = RegistrationsModel.getInstance();
                MapLayerHelper helper = ApplicationController.instance.getServiceRegistry().syncState;

                try {
                    // saveTrack can throw TooFewPointsException, in which case nothing below runs
                    // and no form opens.
                    final boolean saved = trackManager.saveTrack();
                    BaseTrack track = trackManager.currentTrack;
                    TrackDao dao = (TrackDao) ApplicationController.instance.getServiceRegistry().getService("tracks");
                    final Form currentForm = registrationsModel.currentForm;
                    final Intent registrationActivity = new Intent(routeView.getContext(), RegistrationActivity.class);
                    registrationActivity.putExtra("formTableName", currentForm.getTableName());
                    boolean isUpdate = true;
                    // A new registration starts when the track was just saved or the form has no
                    // stored id (negative id). For example, saved false with id -1 lands here with
                    // fixTrack, while saved false with id 7 updates the existing track.
                    if (saved || currentForm.getId() < 0L) {
                        // Content is cleared during a deletion or when nothing was saved, so the
                        // form starts empty.
                        if (registrationsModel.isDeleting || !saved) {
                            currentForm.clearContent();
                        }

                        registrationsModel.setParentValues(currentForm);
                        track.label = currentForm.getTableName();
                        if (saved) {
                            // A saved track is inserted and the form takes the new row id. An
                            // unsaved track keeps its trackId and the intent carries fixTrack.
                            currentForm.setShapeId(dao.insertTrack(track));
                        } else {
                            registrationActivity.putExtra("fixTrack", true);
                            currentForm.setShapeId(track.trackId);
                        }
                        // isUpdate stays true only on the update branch, and TrackFormDialog
                        // receives it.
                        isUpdate = false;
                    } else {
                        dao.updateTrack(track, true);
                        currentForm.setShapeId(track.trackId);
                    }

                    // Cards are hidden and listeners notified before the form opens, so listeners
                    // see the updated shape id.
                    trackManager.setCardsVisible(false);
                    trackManager.notifyListeners();
                    if (currentForm.isDialogEditButton()) {
                        // A form edited through its schema (an organisation's) opens the registration form.
                        AppUtil.openFragmentInPanel(routeView.activity, RegistrationFragment.class, registrationActivity, 100, true);
                    } else {
                        TrackFormDialog formDialog = TrackFormDialog.newInstance(routeView.activity, currentForm, isUpdate);
                        // The dialog is shown through the activity's fragment manager with the tag
                        // LineDialogFragment.
                        formDialog.show(routeView.activity.fragments.getFragmentManager(), "LineDialogFragment");
                    }
                } catch (TooFewPointsException exception) {
                    // Only TooFewPointsException is caught, so other exceptions reach the caller.
                    AlertDialogBuilder errorBuilder = new AlertDialogBuilder(routeView.activity);
                    errorBuilder.setMessage(exception.getMessage());
                    errorBuilder.setPositiveButton(R.string.ok);
                    errorBuilder.create();
                }
        }
    }

}
