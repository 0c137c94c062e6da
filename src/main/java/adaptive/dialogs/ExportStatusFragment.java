/*
 * Dialog that lists, for each exportable form of the exporter's current mode, how many
 * registrations are still waiting for export, and lets the user clear data once none are.
 * onActivityCreated takes the exporter from the map activity, and onCreateView wires the OK and
 * close buttons. Each onResume rebuilds the table: first a progress row, then one hidden row and
 * one CountExportTask per form. The tasks report back through the public countTasks,
 * hasPendingItems, statusTable, messageView and okButton members. onPause cancels the outstanding
 * tasks and restores the screen orientation that onResume locked.
 */
package adaptive.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;

import registration.RegistrationsModel;
import compat.reflect.DisplayRotationCompat;
import app.dialog.BaseDialogFragment;
import app.layers.LayerCatalog;

public class ExportStatusFragment
extends BaseDialogFragment
implements View.OnClickListener {
    /**
     * Set to true by any count task that finds items; the last task to finish reads it to choose
     * the final message.
     */
    public boolean hasPendingItems = false;
    public RegistrationsModel exporter;
    public Button okButton;
    public TableLayout statusTable;
    public int savedOrientation;
    /**
     * Holds the tasks still running; the task that empties it writes the final result.
     */
    public final ArrayList<CountExportTask> countTasks;
    public TextView messageView;
    /**
     * Guards savedOrientation between onResume and onPause.
     */
    public final Object syncLock = new Object();
    /**
     * Read from the "loadArea" argument. It makes the OK action wait for the area loader.
     */
    public boolean loadAreaOnly = false;

    public ExportStatusFragment() {
        this.countTasks = new ArrayList<>();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This requires the fragment to be created with an arguments bundle; without one,
        // getArguments returns null and this line throws.
        this.loadAreaOnly = getArguments().getBoolean("loadArea");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(no.soldetec.norgeskart.R.layout.dialog_export_status_digtheme, viewGroup);
        this.statusTable = (TableLayout) view.findViewById(no.soldetec.norgeskart.R.id.table);
        this.okButton = (Button) view.findViewById(no.soldetec.norgeskart.R.id.okButton);
        // The null marker selects the Object overload, which is action 1.
        this.okButton.setOnClickListener(new ExportDialogClickListener(this, null));
        Button button = (Button) view.findViewById(no.soldetec.norgeskart.R.id.closeButton);
        // The one-argument constructor gives action 0, which only dismisses the dialog.
        button.setOnClickListener(new ExportDialogClickListener(this));
        this.messageView = (TextView) view.findViewById(no.soldetec.norgeskart.R.id.messageTV);
        // Back and outside touches cannot close the dialog, so only its buttons can.
        this.setCancelable(false);
        getDialog().setTitle(no.soldetec.norgeskart.R.string.export_status);
        return view;
    }

    @Override
    public final void onClick(View view) {
        this.dismiss();
    }

    @Override
    public final void onPause() {
        super.onPause();
        for (CountExportTask task : this.countTasks) {
            task.cancel(true);
        }
        // Cancelled AsyncTasks skip onPostExecute and so never remove themselves. Clearing the
        // list lets the next onResume start from empty.
        this.countTasks.clear();
        synchronized (this.syncLock) {
            this.getActivity().setRequestedOrientation(this.savedOrientation);
            return;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Keep the orientation fixed while the counting tasks run
        synchronized (this.syncLock) {
            // The current request is saved so that onPause can put it back.
            this.savedOrientation = this.getActivity().getRequestedOrientation();
            this.getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(this.getActivity()));
        }
        // Rows from an earlier resume are dropped. The progress row added next sits at index 0,
        // which the last count task removes.
        this.statusTable.removeAllViews();
        TableRow progressRow = new TableRow(this.getActivity());
        ProgressBar progressBar = new ProgressBar(this.getActivity());
        progressBar.setIndeterminate(true);
        progressRow.addView(progressBar);
        TextView checkingView = new TextView(this.getActivity());
        checkingView.setText(no.soldetec.norgeskart.R.string.checking_export_status);
        progressRow.addView(checkingView);
        this.statusTable.addView(progressRow);
        try {
            LayerCatalog registry = ApplicationController.instance.getServiceRegistry();
            for (Form form : registry.metadata.getRegistrationForms()) {
                if (!form.exportable()) continue;
                // Media forms skip the mode check; every other form must match the exporter's
                // current mode text.
                if (!form.getTableName().equals("Media")) {
                    ApplicationController.instance.getServiceRegistry().syncState.getClass();
                    if (!form.getMode().equals(this.exporter.text)) continue;
                }
                // Media is left out when the registry has no backend.
                if (registry.backend == null && form.getTableName().equals("Media")) continue;
                TableRow tableRow = new TableRow(this.getActivity());
                View view = this.getActivity().getLayoutInflater().inflate(no.soldetec.norgeskart.R.layout.export_status_digtheme_row, null);
                TextView insertRemainingView = (TextView) view.findViewById(no.soldetec.norgeskart.R.id.insertRemainingTV);
                TextView updateRemainingView = (TextView) view.findViewById(no.soldetec.norgeskart.R.id.updateRemainingTV);
                ((TextView) view.findViewById(no.soldetec.norgeskart.R.id.titleTV)).setText(form.getTitle());
                // Each row is shown only once its count finds pending items.
                tableRow.setVisibility(View.GONE);
                tableRow.addView(view);
                this.statusTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                CountExportTask task = new CountExportTask(this, insertRemainingView, updateRemainingView, tableRow);
                this.countTasks.add(task);
                // Each task gets exactly one form and runs on AsyncTask's executor.
                task.execute(new Form[]{form});
            }
        }
        catch (Exception exception) {
            // Tasks started before the exception still run. If none started, the progress row
            // stays and no message is written.
            Log.e("ExportStatusDialogFrg", "Exception when exporting all ", exception);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onResume needs the exporter, and this lifecycle step runs before it.
        this.exporter = ((MapActivity) this.getActivity()).mapController.registrationsModel;
    }

}
