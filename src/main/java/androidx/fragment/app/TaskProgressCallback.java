package androidx.fragment.app;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.PoiCategoryDialog;
import app.gpx.ExportCallback;

/**
 * A task callback of the app (not a Fragment class). kind 7: the category
 * dialog's codelist import finished, so the progress views give way to the dialog's content and OK
 * button; on failure the message is shown in place of the progress text and OK stays hidden.
 */
public final class TaskProgressCallback implements ExportCallback {
    public final Object owner;
    public final TextView progressText;
    public final ProgressBar progressBar;
    public final View contentView;
    public final Button okButton;
    public final int kind;

    public TaskProgressCallback(Object owner, TextView progressText, ProgressBar progressBar, View contentView, Button okButton, int kind) {
        this.owner = owner;
        this.progressText = progressText;
        this.progressBar = progressBar;
        this.contentView = contentView;
        this.okButton = okButton;
        this.kind = kind;
    }

    @Override
    public void onExportFinished(AsyncTask<?, ?, ?> task, boolean success, String errorMsg) {
        switch (kind) {
            default: {
                PoiCategoryDialog dialog = (PoiCategoryDialog) owner;
                dialog.loadTask = null;
                if (!dialog.isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (success) {
                    progressText.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(errorMsg);
                }
                break;
            }
        }
    }
}
