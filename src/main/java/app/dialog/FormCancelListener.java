/*
 * Cancel handler for TrackFormDialog. When the dialog's polyline form is the track form and a
 * track is being recorded, it resumes that recording. Otherwise it discards a newly created track.
 * It then clears the form's changed state and closes the dialog through finishEditing.
 */
package app.dialog;

import android.view.View;

import app.callback2.TrackerModel;
import app.track.TrackManager;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;

public final class FormCancelListener implements View.OnClickListener {
    public final TrackFormDialog owner;
    
    public FormCancelListener(TrackFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        boolean doResume = false;
        Form trackForm;
        
        // trackForm is assigned inside the condition, so getTrackForm runs only for polyline
        // forms. The two forms are compared by table name.
        if (owner.form.getShape() == Form.Shape.polyline && (trackForm = ApplicationController.instance.getServiceRegistry().forms.getTrackForm()) != null && owner.form.getTableName().equals(trackForm.getTableName())) {
            if (TrackerModel.getInstance().currentTrack != null) {
                doResume = true;
                
                ApplicationController.instance.getServiceRegistry().tracker.resumeRecording();
            }
        }
        
        // Only a new, non-edit entry whose recording was not resumed loses its track. Its points
        // are loaded first, then the track is deleted and the current track cleared.
        if (!owner.isEdit && !doResume) {
            TrackManager.getInstance().loadPoints(owner.track);
            TrackManager.getInstance().deleteTrack(owner.track.label, owner.track.trackId, false);
            TrackManager.getInstance().currentTrack = null;
        }

        ApplicationController.instance.getServiceRegistry().registrations.markUnchanged(owner.form);
        TrackFormDialog.finishEditing(owner);
    }
}
