/*
 * Runs a download job for one form row. On completion it hides the row's progress bar, notifies
 * the DownloadCallback and removes itself from the service registry's downloadTasks list. The
 * constructor captures the form's table name, id and file path. onPostExecute passes the Boolean
 * from doInBackground on as the success flag.
 */
package app.config;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;

public final class DownloadTask extends AsyncTask {
    public final DownloadCallback listener;
    public final String tableName;
    public final long formId;
    public final ProgressBar progressBar;
    public final String filePath;


    @Override
    public final void onPostExecute(Object result) {
        Boolean picture = (Boolean) result;

        View view = this.progressBar;
        // Gone, so the bar stops taking layout space.
        if (view != null) view.setVisibility(View.GONE);

        this.listener.onDownloadComplete(this.tableName, this.formId, picture);

        ArrayList list = ApplicationController.instance.getServiceRegistry().downloadTasks;

        // ArrayList.remove(Object) matches by equals, which this class does not override, so only
        // this exact instance is removed; if it is absent, nothing changes.
        list.remove(this);

        Log.d("ApplicationModel", "Removed download task for " + this.filePath + " num running " + list.size());
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Void[] params = (Void[]) objArr;

        Boolean s3Object = false;

        return s3Object;

    }

    public DownloadTask(Form form, ProgressBar progressBar, DownloadCallback listener) {
        this.tableName = form.getTableName();
        this.formId = form.getId();
        // The result of getField is dereferenced directly, so the form must yield a non-null
        // file_path field or the constructor throws.
        this.filePath = form.getField("file_path").getFilePath();

        this.listener = listener;
        this.progressBar = progressBar;

        Field geoSyncField = form.getField("geosync_id");
        if(geoSyncField != null) {
            geoSyncField.getValueText();
        }

    }
}
