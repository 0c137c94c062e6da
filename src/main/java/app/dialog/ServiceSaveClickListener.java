/*
 * Handles the cancel and save buttons of LivePointServiceDialog. Saving first requires the URI
 * field to be a valid web URL. In edit mode it updates the dialog's existing LivePointService row
 * by _id. Otherwise it inserts a new row unless a service with the same uri already exists. After
 * any valid save attempt it shows a progress dialog that cannot be cancelled and starts a
 * MultiActionTask with an ActionCallback built from the dialog. An invalid URI only shows a toast.
 */
package app.dialog;

import app.selection.AlertDialogBuilder;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.List;

import callback.ActionCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import app.storage2.LivePointService;
import app.storage2.LivePointServiceDao;
import garvetor.MultiActionTask;
import util.StringUtils;

public final class ServiceSaveClickListener implements View.OnClickListener {
    // 0 = cancel, 1 = save service
    public int mode;
    public final LivePointServiceDialog dialog;

    /**
     * The one-argument form defaults to mode 0, the cancel action.
     */
    public ServiceSaveClickListener(LivePointServiceDialog livePointServiceDialog) {
        this(livePointServiceDialog, 0);
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        LivePointServiceDialog livePointServiceDialog = this.dialog;
        switch (mode) {
            case 0:
                livePointServiceDialog.dismiss();
                return;
            default:
                // The text must pass both Patterns.WEB_URL and URLUtil.isValidUrl. A bare host
                // with no scheme can match the pattern but fails isValidUrl, which requires a
                // known scheme prefix.
                if (Patterns.WEB_URL.matcher(this.dialog.uriEdit.getText().toString()).matches() && URLUtil.isValidUrl(this.dialog.uriEdit.getText().toString())) {
                    ApplicationController applicationController = ApplicationController.instance;
                    LivePointServiceDao livePointServiceDao = (LivePointServiceDao)applicationController.getServiceRegistry().getDao("live_point_services");
                    if (this.dialog.editing) {
                        // The service object is changed before the write, so it holds the new
                        // values even when no database is open.
                        this.dialog.livePointService.name = this.dialog.nameEdit.getText().toString();
                        this.dialog.livePointService.description = this.dialog.descriptionEdit.getText().toString();
                        this.dialog.livePointService.uri = this.dialog.uriEdit.getText().toString();
                        LivePointService livePointService = this.dialog.livePointService;
                        if (livePointServiceDao.database != null) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("name", livePointService.name);
                            contentValues.put("description", livePointService.description);
                            contentValues.put("uri", livePointService.uri);
                            // The refresh settings are written back unchanged, so editing keeps
                            // them.
                            contentValues.put("auto_refresh_time", Long.valueOf(livePointService.autoRefreshTime));
                            contentValues.put("time_of_refresh", Long.valueOf(livePointService.timeOfRefresh));
                            // The row is matched on the service's _id.
                            livePointServiceDao.database.update("live_point_services", contentValues, "_id=" + livePointService.id, null);
                        }
                    } else {
                        String name = this.dialog.nameEdit.getText().toString();
                        String description = this.dialog.descriptionEdit.getText().toString();
                        String uri = this.dialog.uriEdit.getText().toString();
                        // sqlEscapeString quotes the uri so it appears as a string literal in the
                        // where clause.
                        List list = livePointServiceDao.queryServices("uri=" + DatabaseUtils.sqlEscapeString(uri));
                        // A duplicate uri only shows a warning and adds no row. The progress
                        // dialog and task below still run.
                        if (list.size() > 0) {
                            StringUtils.showToast(ApplicationController.instance, R.string.live_point_service_exists_warning, Toast.LENGTH_LONG);
                        } else if (livePointServiceDao.database != null) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("name", name);
                            contentValues.put("description", description);
                            contentValues.put("uri", uri);
                            // A new service starts with both refresh times at 0.
                            contentValues.put("auto_refresh_time", 0L);
                            contentValues.put("time_of_refresh", 0L);
                            livePointServiceDao.database.insert("live_point_services", null, contentValues);
                        }
                    }
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this.dialog.getActivity());
                    alertDialogBuilder.title = this.dialog.getResources().getString(R.string.loading_data_from_service);
                    alertDialogBuilder.content(R.string.please_wait);
                    alertDialogBuilder.progress();
                    alertDialogBuilder.cancelable = false;
                    alertDialogBuilder.canceledOnTouchOutside = false;
                    // The progress dialog is shown before the task starts, and this method never
                    // closes it.
                    this.dialog.captureDirection = alertDialogBuilder.show();
                    MultiActionTask multiActionTask = new MultiActionTask(new ActionCallback(this.dialog));
                    // execute gets no parameters; the task's only link to the dialog is the
                    // ActionCallback.
                    multiActionTask.execute(new Void[0]);
                    return;
                }
                // Reached only when URL validation fails; nothing is written.
                StringUtils.showToast(ApplicationController.instance, R.string.url_not_valid, Toast.LENGTH_LONG);
                return;
        }
    }

    public ServiceSaveClickListener(LivePointServiceDialog livePointServiceDialog, int mode) {
        this.mode = mode;
        this.dialog = livePointServiceDialog;
    }

    /**
     * The second argument is ignored; this overload always builds the save listener, mode 1.
     */
    public ServiceSaveClickListener(LivePointServiceDialog livePointServiceDialog, Object unused) {
        this(livePointServiceDialog, 1);
    }
}
