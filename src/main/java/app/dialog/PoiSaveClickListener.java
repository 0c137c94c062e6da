/*
 * Handles clicks in the waypoint dialog, with the mode set by constructor overload: 0 closes it, 1
 * validates and saves, and any other value asks the owner to show a position. Saving either
 * creates a poi_form registration and its point through saveNewGeometry, or updates the existing
 * form and reloads the point by shape id, then queues the point with PoiController. Both paths map
 * the chosen category to a codelist index or, failing that, to a custom category record. The
 * dialog is dismissed only after a successful save.
 */
package app.dialog;

import android.view.View;
import android.widget.Toast;

import app.map.GeoPoint;
import app.markers.Poi;
import app.markers.PoiController;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.sync.SyncState;
import util.ListUtils;

public final class PoiSaveClickListener implements View.OnClickListener {
    public final WaypointDialog owner;
    public int mode;

    @Override
    public void onClick(final View v) {
        switch(this.mode) {
            case 0:
                owner.dismiss();
                break;
            case 1:
                final PoiController poiController = PoiController.getInstance();

                // A null position from the owner's parser, or a name that is empty after trimming,
                // keeps the dialog open and shows a toast.
                final GeoPoint myPosition = WaypointDialog.parsePosition(owner);
                if (myPosition == null) {
                    Toast.makeText(owner.getActivity(), R.string.InvalidPosition, Toast.LENGTH_LONG).show();
                } else if (owner.nameField.getText().toString()
                        .trim().length() == 0) {
                    Toast.makeText(owner.getActivity(), R.string.WaypointNameNotSet,
                            Toast.LENGTH_LONG).show();

                } else {

                    // A null editedShape means the dialog was opened for a new waypoint.
                    if (owner.editedShape == null) { // New

                        final String tablename = "poi_form";

                        owner.form = ApplicationController.instance.getServiceRegistry().formModel.getFormFromTableName(tablename);
                        // The form comes from the shared form model, so its previous content is
                        // cleared before filling.
                        owner.form.clearContent();
                        owner.form.getField("poi_name").setValueText(owner.nameField.getText().toString());
                        owner.form.getField("poi_description").setValueText(owner.descriptionField.getText().toString());
                        long registeredTime = System.currentTimeMillis();
                        // A new point gets the same millisecond value for its registered and
                        // updated dates, while editing touches only the updated date.
                        owner.form.getRegisteredDateField().setValueText(registeredTime + "");
                        owner.form.getUpdatedDateField().setValueText(registeredTime + "");

                        // The spinner position indexes categoryEntries, so both must keep the same
                        // order.
                        final CodelistEntry selectedEntry = owner.categoryEntries.get(owner.categorySpinner.getSelectedItemPosition());
                        String listName = selectedEntry.getCodelist();
                        Codelist myCodelist = MetadataModel.getInstance().getCodelist(listName);

                        Field field = owner.form.getField("poi_category");
                        // A category found in a codelist is stored as the index of its code;
                        // otherwise index 0 is stored, the entry's title is looked up by name in
                        // category_poi with single quotes doubled, and the record's id goes into
                        // custom_category when both record and field exist.
                        if (myCodelist != null) {
                            field.setValueListIndex(myCodelist.getIndexOfCode(selectedEntry.getCode()));
                        } else {
                            field.setValueListIndex(0);

                            RegistrationsDao reg = RegistrationsDao.getDao("category_poi");
                            Field customCategoryField = owner.form.getField("custom_category");
                            Record myRecord = reg.findRecordWhere("name = '" + String.valueOf(selectedEntry.getTitle()).replace("'", "''") + "'");
                            if (myRecord != null && customCategoryField != null) {
                                customCategoryField.setValueText(myRecord.getString("id"));
                            }
                        }

                        // Read before saving so the navigate flag can be set on the point that
                        // saveNewGeometry returns.
                        boolean navigateTo = owner.mode == FormMode.NEW_NAVIGATE;

                        owner.form.setLocation(myPosition);

                        // Saving the located form returns the created Poi, which then gets the
                        // category code as its order.
                        owner.editedShape = (Poi) ApplicationController.instance.getServiceRegistry().formStorage.saveNewGeometry(owner.form, true, true);

                        owner.editedShape.order = selectedEntry.getCode();

                        if (navigateTo) {
                            owner.editedShape.navigateTo = true;
                        }

                        // Queued with the flag true and then handed to updatePoi.
                        poiController.saveLater(owner.editedShape, true);
                        poiController.updatePoi(owner.editedShape);

                    } else { // Editing

                        final String tableName = "poi_form";
                        owner.form.getField("poi_name").setValueText(owner.nameField.getText().toString());
                        owner.form.getField("poi_description").setValueText(owner.descriptionField.getText().toString());

                        long registeredTime = System.currentTimeMillis();
                        owner.form.getUpdatedDateField().setValueText(registeredTime + "");

                        final CodelistEntry selectedEntry = owner.categoryEntries.get(owner.categorySpinner.getSelectedItemPosition());
                        String listName = selectedEntry.getCodelist();
                        Codelist myCodelist = MetadataModel.getInstance().getCodelist(listName);

                        Field field = owner.form.getField("poi_category");
                        if (myCodelist != null) {
                            field.setValueListIndex(myCodelist.getIndexOfCode(selectedEntry.getCode()));
                        } else {
                            field.setValueListIndex(0);
                            RegistrationsDao reg = RegistrationsDao.getDao("category_poi");
                            Field customCategoryField = owner.form.getField("custom_category");
                            Record myRecord = reg.findRecordWhere("name = '" + String.valueOf(selectedEntry.getTitle()).replace("'", "''") + "'");
                            if (myRecord != null && customCategoryField != null) {
                                customCategoryField.setValueText(myRecord.getString("id"));
                            }
                        }


                        // The form is written back first; the point is then reloaded by shape id
                        // so the changes below apply to the stored point.
                        ApplicationController.instance.getServiceRegistry().formStorage.updateExistingGeometry(owner.form);

                        PointDao points = (PointDao) ApplicationController.instance.getServiceRegistry().getTable("points");
                        owner.editedShape = points.findById(owner.form.getShapeId());

                        owner.editedShape.order = selectedEntry.getCode();

                        // Compares the stored location with the typed one; a stored accuracy of
                        // NaN also sends an unchanged point down the path below.
                        final boolean hasChanged = !owner.editedShape.locationInfo.equals(myPosition);

                        if ((hasChanged) ||
                                Double.isNaN(owner.editedShape.locationInfo.coordinate.accuracy)) {

                            // A moved point that was ON_SERVER or
                            // ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL becomes ON_SERVER_EDITED_LOCAL,
                            // and points in any other state keep their state.
                            if (hasChanged &&
                                    ((owner.editedShape.state == SyncState.ON_SERVER) ||
                                            (owner.editedShape.state == SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL))) {
                                owner.editedShape.state = SyncState.ON_SERVER_EDITED_LOCAL;
                            }

                            // A typed position has no measured accuracy, so NaN is stored, which
                            // also makes later saves of this point take this branch again.
                            myPosition.coordinate.accuracy = Double.NaN; // No new accuracy reading

                            owner.editedShape.locationInfo = myPosition;

                            owner.editedShape.refreshLocation();

                            poiController.saveLater(owner.editedShape, true);

                            // The map recentres only after a real move and only when the host is a
                            // MapActivity.
                            if (hasChanged && (owner.getActivity() instanceof MapActivity)) {
                                ((MapActivity) owner.getActivity()).mapView.setMapCenter(myPosition, true, true);
                            }
                        } else {
                            // The location is unchanged and has an accuracy, so false is passed to
                            // saveLater.
                            poiController.saveLater(owner.editedShape, false);
                        }

                        // In navigate mode, the point is also refreshed in the controller after
                        // saving.
                        if (owner.mode == FormMode.NEW_NAVIGATE) {
                            poiController.refreshPoi(owner.editedShape);
                        }


                    }

                    owner.dismiss();
                }
                break;
            default:
                // Shows the saved point's location when editing, or else the position the dialog
                // was given.
                if (owner.editedShape != null) {
                    owner.showPosition(owner.editedShape.locationInfo);
                } else {
                    owner.showPosition(owner.position);
                }
                break;

        }
    }

    /**
     * Only the second argument's static type picks the mode: no argument gives 0 (close), Object
     * gives 1 (save) and ListUtils gives 2 (show position).
     */
    public PoiSaveClickListener(final WaypointDialog owner) {
        this(owner, 0);
    }

    public PoiSaveClickListener(final WaypointDialog owner, Object listUtils) {
        this(owner, 1);
    }

    public PoiSaveClickListener(final WaypointDialog owner, ListUtils listUtils) {
        this(owner, 2);
    }

    public PoiSaveClickListener(final WaypointDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
