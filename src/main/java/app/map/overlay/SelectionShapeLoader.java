/*
 * Runs as a background job that gathers the map shapes belonging to a selected record's child
 * forms. The selection's title is used as its table name to find the form and its DAO. Child
 * records are located through the selected form's id. Point children are loaded as Poi objects
 * projected at the map's current zoom. Polyline and polygon children are loaded as tracks. The
 * results replace the owner's tiles and features only when the selected form is a parent and this
 * run's thread is still the owner's worker.
 */
package app.map.overlay;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import app.markers.Poi;
import projection.Projection;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncRecord;
import app.track.MultiLineFeature;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;

/**
 * SelectionShapeLoader
 * Inflates shapes from features registered on selected object (polygon, line or point poi)
 */
public final class SelectionShapeLoader implements Runnable {
    public final VectorOverlay owner;
    /**
     * Record whose title names its table and whose id is passed to populateFormByShapeId.
     */
    public final SyncRecord selection;

    // Shapes
    public ArrayList pointShapes;
    /**
     * Both lists are created fresh on each run, so shapes from an earlier run are never mixed in.
     */
    public ArrayList lineShapes;

    /**
     * Construct a ShapesLoader from the selection and parent.
     *
     * @param vectorOverlay owning overlay
     * @param selectedData  selected feature
     */
    public SelectionShapeLoader(VectorOverlay vectorOverlay, SyncRecord selectedData) {
        owner = vectorOverlay;
        selection = selectedData;
    }

    @Override
    public final void run() {
        // A null or empty title leaves both lists unset and changes nothing on the owner.
        if (selection.getTitle() != null && selection.getTitle().length() > 0) {
            Form selectedForm = ApplicationController.instance.getServiceRegistry().formRegistry.getSelectionFormFromTableName(selection.getTitle());
            RegistrationsDao clientDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(selection.getTitle());

            // Populate shape
            clientDao.populateFormByShapeId(selectedForm, selection.getId());

            // Create containers for shapes
            pointShapes = new ArrayList();
            lineShapes = new ArrayList();

            // Add shapes from child forms
            if (selectedForm.isParent()) {
                // Each child theme is resolved to its form by table name. A missing form is logged
                // and skipped, so one bad theme does not stop the others.
                for (ChildTheme childTheme : selectedForm.getChildThemes()) {
                    Form childForm = ApplicationController.instance.getServiceRegistry().formRegistry.getSelectionFormFromTableName(childTheme.getFormTableName());
                    if (childForm == null) {
                        Log.e(VectorOverlay.class.getName(), "Childform is null for " + childTheme.getFormTableName());
                        continue;
                    }
                    addFeaturesToList(childForm, selection.getTitle(), selectedForm.getId());
                }
                // Shapes reach the owner only for a parent form, and only from the latest
                // selection's worker, so an older worker that finishes last publishes nothing.
                if (owner.worker == Thread.currentThread()) {
                    owner.tiles = pointShapes;
                    owner.features = lineShapes;
                }
            }
        }
    }

    /**
     * Appends the shapes of one child form's records that belong to parentId, using
     * parentTableName to pick the link condition. Forms without a map shape, or non-Media forms
     * without a foreign-key field for the parent, add nothing.
     */
    private void addFeaturesToList(Form childForm, String parentTableName, long parentId) {
        String tableName = childForm.getTableName();
        Form.Shape shape = childForm.getShape();
        RegistrationsDao clientDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(tableName);

        // Try to locate child forms metadata
        Form form = ApplicationController.instance.getServiceRegistry().formRegistry.getSelectionFormFromTableName(tableName);

        // If form does not contain map related shapes, skip processing it
        if (form.getShape() == Form.Shape.none) {
            return;
        }

        String whereClause;
        if (form.getName().equals("Media")) {
            // Media children are matched by owner type and owner local id. For example, parent
            // table sites and id 7 give owner_type = 'sites' AND owner_local_id = 7.
            whereClause = "owner_type = '" + parentTableName + "' AND owner_local_id = " + parentId;
        } else {
            Field parentField = form.getFklocalFieldForParentTable(parentTableName);
            if (parentField == null) {
                Log.e(VectorOverlay.class.getName(), "Could not find fk local field for parent for " + tableName);
                return;
            }
            // Other forms are matched on their foreign-key field, which gives something like
            // site_id = 7.
            whereClause = parentField.getName() + " = " + parentId;
        }

        // Each point row's shapeid is looked up in the points DAO. The Poi is projected at the map
        // view's zoom at load time, then added to pointShapes.
        if (shape == Form.Shape.point) {
            Cursor cursor = clientDao.queryPointRecords(whereClause, null);
            try {
                if (cursor.getCount() > 0) {
                    PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int shapeId = cursor.getInt(cursor.getColumnIndex("shapeid"));
                        Poi point = pointDao.findById(shapeId);
                        Projection proj = owner.mapView.getProjection();
                        point.addToProjection(owner.mapView.getZoom(), proj);
                        pointShapes.add(point);
                        cursor.moveToNext();
                    }
                }
            } finally {
                // The cursor is closed even when a lookup fails partway through the rows.
                cursor.close();
            }
        } else if (shape == Form.Shape.polyline || shape == Form.Shape.polygon) {
            Cursor cursor = clientDao.queryTrackRecords(whereClause, null);
            try {
                if (cursor.getCount() > 0) {
                    TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks");
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int shapeId = cursor.getInt(cursor.getColumnIndex("shapeid"));
                        MultiLineFeature track = (MultiLineFeature) trackDao.getTrack(shapeId);
                        lineShapes.add(track);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }
}
