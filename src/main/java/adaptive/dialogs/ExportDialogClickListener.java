/*
 * Handles the two buttons of the export status dialog. The close button is built with action 0 and
 * just dismisses the dialog. The OK button is built through the Object overload with action 1 and
 * runs startTracking. startTracking gathers the hidden uuids of every point, polyline or polygon
 * form that has a uuid field into the exporter's list, opens the delete-all dialog and deletes
 * track start points. If the fragment was opened only to load an area, that work waits until the
 * map activity's area loader finishes.
 */
package adaptive.dialogs;

import android.view.View;

import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;

import registration.RegistrationsModel;
import app.storage2.RegistrationsDao;

public final class ExportDialogClickListener implements View.OnClickListener {
    // 0 closes the dialog, any other value deletes the exported registrations
    public int action;
    public final ExportStatusFragment fragment;

    public ExportDialogClickListener(ExportStatusFragment exportStatusFragment) {
        this(exportStatusFragment, 0);
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.dismiss();
                return;
            default:
                MapActivity activity = (MapActivity) this.fragment.getActivity();
                if (this.fragment.loadAreaOnly) {
                    // The dialog closes at once, and the deferred call runs later with verify set
                    // to true.
                    activity.areaLoader.runWhenLoaded(() -> startTracking(activity, true));
                    this.fragment.dismiss();
                    return;
                }
                startTracking(activity, false);
                return;
        }
    }

    public final void startTracking(MapActivity activity, boolean verify) {
        ApplicationController.instance.getServiceRegistry().syncState.getClass();
        ArrayList hiddenWmtsLayers = ApplicationController.instance.getServiceRegistry().syncState.getFilterOptions();
        ExportStatusFragment statusFragment = this.fragment;
        RegistrationsModel exporter = statusFragment.exporter;
        ArrayList<Form> registrationForms = exporter.metadata.getMetadata().getForms();
        // The list is replaced rather than extended, so each click starts from empty.
        exporter.list = new ArrayList<>();
        for (Form form : registrationForms) {
            // Forms without a uuid field, and forms with no shape, add nothing.
            if (form.getField("uuid") != null) {
                RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider(form.getTableName());
                if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
                    exporter.list.addAll(dao.findHiddenUuids("tracks"));
                } else {
                    if (form.getShape() == Form.Shape.point) {
                        exporter.list.addAll(dao.findHiddenUuids("points"));
                    }
                }
            }
        }
        String currentMode = statusFragment.exporter.text;
        // The verify flag is passed through here, so it is false when the work is not deferred.
        RegistrationsModel.showDeleteAllDialog(activity, hiddenWmtsLayers, true, true, verify);
        statusFragment.exporter.deleteByCode("track_start_point", -1, true);
        statusFragment.dismiss();
        statusFragment.dismiss();
    }

    public ExportDialogClickListener(ExportStatusFragment exportStatusFragment, int n) {
        this.action = n;
        this.fragment = exportStatusFragment;
    }

    /**
     * The marker value is ignored. It only selects this overload, which sets action 1; the
     * fragment passes null to reach it.
     */
    public ExportDialogClickListener(ExportStatusFragment exportStatusFragment, Object marker) {
        this(exportStatusFragment, 1);
    }
}
