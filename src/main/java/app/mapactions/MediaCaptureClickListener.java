/*
 * Opens the media capture dialog for the selected registration. onClick looks up the selection's
 * table and fills that table's selection form from the shape id. It then passes the form's id,
 * uuid, table name and name to showCaptureDialog. showCaptureDialog resets the Media form, makes
 * it the model's current form, fills its owner fields and shows the capture fragment. mapActivity
 * must be set before a click, because the dialog is shown through its fragment host.
 */
package app.mapactions;

import android.view.View;

import app.dialog.ImageCaptureFragment;
import app.sync.SyncRecord;
import app.storage2.RegistrationsDao;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;

import registration.RegistrationsModel;

public final class MediaCaptureClickListener implements View.OnClickListener {
    public SyncRecord selection;
    public boolean allowVideo;
    public MapActivity mapActivity;

    public final void showCaptureDialog(long owner_id,String owner_uuid,String owner_type,String owner_name){
        RegistrationsModel model = ApplicationController.instance.getServiceRegistry().registrations;
        Form form = model.metadata.getFormFromTableName("Media");
        // The form is cleared before the owner fields are set, so values from an earlier capture
        // do not carry over.
        form.clearContent();
        model.currentForm = form;
        form.getField("owner_type").setValueText(owner_type);
        form.getField("owner_name").setValueText(owner_name);
        // The id is stored as text. owner_uuid is left as cleared when no uuid is known.
        form.getField("owner_local_id").setValueText("" + owner_id);
        if(owner_uuid != null){
            form.getField("owner_uuid").setValueText(owner_uuid);
        }
        form.getField("file_complete").setValueBoolean(false);
        ImageCaptureFragment.newInstance(mapActivity,allowVideo).show(mapActivity.fragmentHost.getFragmentManager(),
                "CaptureMediaDialogFrgm");
    }

    @Override
    public final void onClick(View v) {
        // With no selection there is nothing to attach media to, so the click is ignored.
        if(selection==null){
            return;
        }
        final String tableName = selection.getTitle();
        long shapeId = selection.getId();

        RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(tableName);
        Form form = ApplicationController.instance.getServiceRegistry().registrations.
                metadata.getSelectionFormFromTableName(tableName);
        dao.populateFormByShapeId(form,shapeId);
        Field field = form.getField("uuid");
        // A form without a uuid field still opens the dialog, with a null uuid.
        if(field != null) {
            String uuid = field.getValueText();
            showCaptureDialog(form.getId(),uuid,tableName,form.getName());
        }
        else {
            showCaptureDialog(form.getId(),null,tableName,form.getName());
        }

    }
}
