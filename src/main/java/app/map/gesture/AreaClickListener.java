/*
 * Handles clicks on the area drawing view. Action 0 asks whether to delete changes, and any other
 * action saves the current track and opens the form that registers it. The save path reads the
 * shared TrackManager and RegistrationsModel singletons and the "tracks" service. It inserts or
 * updates the track, links the form to it through its shape id, hides the track cards and notifies
 * listeners. It then opens either the registration panel or a TrackFormDialog. A
 * TooFewPointsException from saving stops that path and shows the exception's message in an OK
 * dialog.
 */
package app.map.gesture;

import android.content.Intent;
import android.view.View;

import app.dialog.TrackFormDialog;
import app.dravetra.AppUtil;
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
import no.soldetec.ui.views.map.AreaView;

public final class AreaClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: 0 gives the delete prompt, and any other value gives save and
     * register.
     */
    public final int action;
    public final AreaView areaView;

    public AreaClickListener(AreaView areaView, int action) {
        this.action = action;
        this.areaView = areaView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AlertDialogBuilder builder = new AlertDialogBuilder(areaView.activity);
                builder.setMessage(R.string.do_you_want_to_delete_changes);
                builder.cancelable = false;
                builder.canceledOnTouchOutside = false;
                builder.setPositiveButton(R.string.yes);
                builder.setNegativeButton(R.string.no);
                builder.callback = new com.google.android.material.navigation.j_2(this, 26);
                builder.create();
                return;
            default:
                TrackManager trackManager = TrackManager.getInstance();
                RegistrationsModel registrationsModel = RegistrationsModel.getInstance();
                ApplicationController.instance.getServiceRegistry();

                try {
                    // saveTrack may throw TooFewPointsException, and then none of the steps below
                    // run and no form opens.
                    final boolean saved = trackManager.saveTrack();
                    BaseTrack track = trackManager.currentTrack;
                    TrackDao dao = (TrackDao) ApplicationController.instance.getServiceRegistry().getService("tracks");
                    final Form currentForm = registrationsModel.currentForm;
                    final Intent registrationActivity = new Intent(areaView.getContext(), RegistrationActivity.class);
                    registrationActivity.putExtra("formTableName", currentForm.getTableName());
                    boolean isUpdate = true;
                    // A new registration starts when the track was saved just now or when the form
                    // has no stored id yet (negative id). For example, saved false with id -1
                    // takes this branch with fixTrack, while saved false with id 5 only updates
                    // the existing track.
                    if (saved || currentForm.getId() < 0L) {
                        // Form content is cleared when a deletion is in progress or the track was
                        // not saved, so the form starts empty.
                        if (registrationsModel.isDeleting || !saved) {
                            currentForm.clearContent();
                        }

                        registrationsModel.setParentValues(currentForm);
                        track.label = currentForm.getTableName();
                        if (saved) {
                            // A saved track gets a new row, and the form takes the id returned by
                            // insertTrack. An unsaved track keeps its trackId and the intent is
                            // flagged with fixTrack.
                            currentForm.setShapeId(dao.insertTrack(track));
                        } else {
                            registrationActivity.putExtra("fixTrack", true);
                            currentForm.setShapeId(track.trackId);
                        }
                        // isUpdate stays true only on the update branch, and TrackFormDialog
                        // receives it to tell a new registration from an edit.
                        isUpdate = false;
                    } else {
                        dao.updateTrack(track, true);
                        currentForm.setShapeId(track.trackId);
                    }

                    // Cards are hidden and listeners notified before any form opens, so listeners
                    // already see the form's new shape id.
                    trackManager.setCardsVisible(false);
                    trackManager.notifyListeners();
                    if (currentForm.isDialogEditButton()) {
                        // A form edited through its schema (an organisation's) opens the registration form.
                        AppUtil.openFragmentInPanel(areaView.activity, RegistrationFragment.class, registrationActivity, 100, true);
                    } else {
                        TrackFormDialog formDialog = TrackFormDialog.newInstance(areaView.activity, currentForm, isUpdate);
                        // The dialog is shown through the activity's fragment manager under the
                        // tag LineDialogFragment.
                        formDialog.show(areaView.activity.fragments.getFragmentManager(), "LineDialogFragment");
                    }
                } catch (TooFewPointsException exception) {
                    // Only TooFewPointsException is caught here, and other exceptions from saving
                    // or the DAO pass to the caller.
                    AlertDialogBuilder errorBuilder = new AlertDialogBuilder(areaView.activity);
                    errorBuilder.setMessage(exception.getMessage());
                    errorBuilder.setPositiveButton(R.string.ok);
                    errorBuilder.create();
                }
        }
    }
}
