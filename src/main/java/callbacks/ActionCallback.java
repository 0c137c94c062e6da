package callbacks;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.bratevel.SignOnDialog;
import app.brivimex.TripsFragment;
import bratevel.CompetitionsFragment;
import bratevel.GarveTorVisitedFragment;
import bratevel.GarvetorProfileFragment;
import bratevel.SpinnerItemSelectedListener;
import garvetor.ReadCompaniesTask;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.views.BriviMexLoadView;

/**
 * Result of a GarveTor or BriviMex background task for the screen that started it. kind 0: the
 * BriviMex trips are downloaded (owner the load view); 1: the joined competitions are reloaded
 * after a sign-on, so the sign-on dialog closes; 2: the joined competitions are loaded, so the
 * competitions list is refreshed; 5: the companies of the selected friluftsråd are loaded into the
 * profile's company field; 6 and 7: the visited results are downloaded, so the visited list is
 * rebuilt (owner the year spinner's listener, or the visited screen).
 */
public final class ActionCallback implements app.gpx.ExportCallback {
    public final Object owner;
    public final int kind;

    public ActionCallback(Object owner) {
        this(owner, 0);
    }

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMsg) {
        switch (kind) {
            case 0: {
                BriviMexLoadView loadView = (BriviMexLoadView) owner;
                loadView.started = false;
                if (!success) {
                    Toast.makeText(ApplicationController.instance, R.string.garvetor_network_error_msg, Toast.LENGTH_LONG).show();
                }
                // The list load decides whether the trips or the about view are shown.
                ((TripsFragment) loadView.listener).loadTrips(true);
                break;
            }
            case 1: {
                SignOnDialog dialog = (SignOnDialog) owner;
                if (dialog.isAdded()) {
                    // The joined list is now reloaded: the competition screen shows it.
                    dialog.getParentFragmentManager().setFragmentResult("signOn", new android.os.Bundle());
                    dialog.dismiss();
                }
                break;
            }
            case 2: {
                CompetitionsFragment fragment = (CompetitionsFragment) owner;
                if (success && fragment.isAdded()) {
                    CompetitionsFragment.refreshCompetitions(fragment, false);
                }
                break;
            }
            case 5: {
                GarvetorProfileFragment fragment = (GarvetorProfileFragment) owner;
                if (!fragment.isAdded()) {
                    break;
                }
                ReadCompaniesTask companiesTask = (ReadCompaniesTask) task;
                // items (names) and stagedItems (ids) stay parallel; index 0 is "no company".
                fragment.items.clear();
                fragment.items.addAll(companiesTask.names);
                fragment.stagedItems.clear();
                fragment.stagedItems.addAll(companiesTask.ids);
                fragment.companyField.setAdapter(new ArrayAdapter<String>(fragment.requireContext(), R.layout.list_item, companiesTask.names));
                if (fragment.userProfile != null && fragment.userProfile.bedriftId != null) {
                    int index = companiesTask.ids.indexOf(fragment.userProfile.bedriftId);
                    if (index > -1) {
                        fragment.companyField.setText(companiesTask.names.get(index), false);
                    }
                }
                break;
            }
            case 6: {
                GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) ((SpinnerItemSelectedListener) owner).fragment;
                if (fragment.isAdded()) {
                    fragment.startVisitedLoad();
                }
                break;
            }
            default: {
                GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) owner;
                if (fragment.isAdded()) {
                    fragment.startVisitedLoad();
                }
                break;
            }
        }
    }
}
