/*
 * Shows the progress of an import in a progress bar and a text view inflated from
 * brivimex_load_view. startLoading looks up one form by table name in the app-wide metadata model.
 * When the form is found, it starts an ImportDigGarveTorTask that is given both views, the form
 * and an ActionCallback wrapping this view. The started flag lets at most one task start per view
 * instance, and it is only set once both the metadata model and the form were found.
 */
package no.soldetec.norgeskart.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Hashtable;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;

import garvetor.ImportDigGarveTorTask;

import callbacks.ActionCallback;

import app.about.BriviMexLoadListener;

public class BriviMexLoadView extends LinearLayout {

    /**
     * Both fields are final and assigned in each constructor after inflation; the two constructors
     * repeat the same steps.
     */
    public final ProgressBar progressBar;
    public final TextView progressText;

    public BriviMexLoadListener listener;
    /**
     * Guards startLoading; once true, later calls do nothing, at least until some code resets the
     * public field.
     */
    public boolean started = false;

    public BriviMexLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(getContext(), R.layout.brivimex_load_view, this);

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressText = (TextView) this.findViewById(R.id.progressTV);
    }

    public BriviMexLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View.inflate(getContext(), R.layout.brivimex_load_view, this);

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressText = (TextView) this.findViewById(R.id.progressTV);
    }

    public void setListener(BriviMexLoadListener listener) {
        this.listener = listener;
    }

    public void startLoading() {
        if (!started) {
            // The text is reset to "0/0" even when the checks below stop the task from starting.
            progressText.setText("0/0");

            MetadataModel metadata = ApplicationController.instance.getServiceRegistry().metadataModel;

            if (metadata != null) {
                Form form = metadata.getFormFromTableName("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
                if (form != null) {
                    // The flag is set before execute, so a second call made while the task runs
                    // returns at once; if the model or form is missing it stays false and a later
                    // call can retry.
                    started = true;

                    // The task receives three new, empty Hashtables along with the views it
                    // updates and the found form.
                    new ImportDigGarveTorTask(new Hashtable<>(), new Hashtable<>(), new Hashtable<>(),
                            progressBar, progressText, form, new ActionCallback(this)).execute();
                }
            }
        }
    }
}
