/*
 * Deletes a POI on the worker thread, together with its form registration and, unless keepFiles is
 * set, the image files named by its form fields. It first drops the controller's selection or
 * navigation target when either has the same id. For forms other than Media it also deletes,
 * through the same method, each POI whose Media record names this form as owner. The points row is
 * removed last, and a DeletionTask is then posted to the main thread.
 */
package app.markers;

import android.database.Cursor;

import java.io.File;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;

import app.dravetra.AppUtil;
import app.map.layers.MapLayerHelper;
import app.storage2.RegistrationsDao;

public final class PoiDeleteTask implements Runnable {
    public final PoiController controller;
    public final boolean keepFiles;
    public final Poi poi;

    public PoiDeleteTask(PoiController controller, Poi poi, boolean keepFiles) {
        this.controller = controller;
        this.poi = poi;
        this.keepFiles = keepFiles;
    }

    public final void delete(Poi toDelete) {
        PoiController controller = this.controller;
        // Compared by id, because the stored POI and toDelete may be different objects. The
        // default-mode RefreshTask notifies pending MessageListeners, then listeners receive a
        // null selection.
        if (controller.selectedPoi != null && controller.selectedPoi.id == toDelete.id) {
            controller.selectedPoi = null;
            controller.mainHandler.post(new RefreshTask(controller));
            controller.mainHandler.post(new PoiEventTask(controller, null, 1));
        }
        if (controller.navigatePoi != null && controller.navigatePoi.id == toDelete.id) {
            controller.navigatePoi = null;
        }
        // An empty description means the POI has no form table, so only its points row is removed.
        if (toDelete.description != null && toDelete.description.length() > 0) {
            Form formFromTableName = ApplicationController.instance.getServiceRegistry().formRegistry
                    .getFormFromTableName(toDelete.description);
            RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(toDelete.description);
            registrationsDao.populateFormByShapeId(formFromTableName, toDelete.id);
            if (!keepFiles) {
                // Only the file of the first image field with a path is removed.
                Iterator<Field> iterator = formFromTableName.getFields().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Field next = iterator.next();
                    if (next.getInputType() == Field.InputType.image && next.getFilePath() != null) {
                        String filePath = next.getFilePath();
                        // A path containing a slash is used as given. A bare name with a dot is
                        // placed inside imageDir, and a name with no dot is resolved by
                        // AppUtil.findMediaPath and then placed inside imageDir. Example: "a.jpg"
                        // becomes imageDir/a.jpg.
                        File file = !filePath.contains("/") ?
                                (!filePath.contains(".") ? new File(controller.imageDir, AppUtil.findMediaPath(filePath)) : new File(controller.imageDir, filePath))
                                : new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }


            // Media records are not searched for further children, which ends the recursion at
            // media points.
            if (!formFromTableName.getTableName().equals("Media")) {
                RegistrationsDao registrationsDao2 = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao("Media");
                MapLayerHelper.getInstance().getClass();
                MapLayerHelper.getInstance().getClass();
                if (registrationsDao2 != null) {
                    Cursor cursor = registrationsDao2.queryPointRecords(
                            "owner_type=? AND owner_local_id=?", null,
                            new String[]{formFromTableName.getTableName(), String.valueOf(formFromTableName.getId())});
                    try {
                        // Each child POI goes through delete, so its own checks, files and rows
                        // are handled the same way. The cursor is closed even if a nested delete
                        // throws.
                        for(boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
                            delete(controller.dao.findById(cursor.getLong(cursor.getColumnIndex("shapeid"))));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // The registration row is removed only after its fields and children have been read
            // through it.
            registrationsDao.deleteByShapeId(toDelete.id);
        }
        controller.dao.deleteById(toDelete.id);
        controller.mainHandler.post(new android.support.v4.media.DeletionTask(controller, toDelete));
    }

    @Override
    public final void run() {
        delete(poi);
    }
}
