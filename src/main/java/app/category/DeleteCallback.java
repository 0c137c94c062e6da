/*
 * Drives the screen around a server-side delete for the DigiThemeRegListFragment reached through
 * the dispatcher's owner. onComplete opens a non-cancelable progress dialog and stores it on the
 * fragment. onObjectSaved closes that stored dialog and, when z is true, notifies listeners and
 * reloads data. The fragment's dialog field is the state the two callbacks share.
 */
package app.category;

import androidx.fragment.app.FragmentActivity;

import app.callback2.CallbackDispatcher;
import app.selection.AlertDialogBuilder;
import registration.RegistrationListener;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class DeleteCallback implements RegistrationListener {
    public final CallbackDispatcher owner;

    public DeleteCallback(CallbackDispatcher callbackDispatcher) {
        this.owner = callbackDispatcher;
    }

    @Override
    public final void onComplete() {
        // The fragment comes from casting the dispatcher's owner, so this callback requires that
        // owner to be a DigiThemeRegListFragment.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(((DigiThemeRegListFragment) this.owner.owner).getActivity());
        alertDialogBuilder.setTitle(R.string.deleting_on_server);
        alertDialogBuilder.setMessage(R.string.please_wait);
        alertDialogBuilder.setSpinner();
        alertDialogBuilder.cancelable = false;
        alertDialogBuilder.canceledOnTouchOutside = false;
        alertDialogBuilder.showProgress = true;
        ((DigiThemeRegListFragment) this.owner.owner).dialog = alertDialogBuilder.create();
    }

    @Override
    public final void onObjectSaved(String str, Long l, boolean z) {
        CallbackDispatcher callbackDispatcher = this.owner;
        Object obj = callbackDispatcher.owner;
        // The null check lets onObjectSaved run even when no dialog was stored, and a failing
        // dismiss is swallowed so it cannot stop the work below.
        if (((DigiThemeRegListFragment) obj).dialog != null) {
            try {
                ((DigiThemeRegListFragment) obj).dialog.dismiss();
            } catch (Exception unused) {
            }
        }
        // Only when z is true are the event posted, records reloaded and, inside MapActivity, the
        // map flagged for reload and tracks reloaded.
        if (z) {
            ServerDeleteEvent serverDeleteEvent = new ServerDeleteEvent(4, str, ((DigiThemeRegListFragment) callbackDispatcher.owner).shape, l);
            ApplicationController.eventBus.post(serverDeleteEvent);
            ((DigiThemeRegListFragment) callbackDispatcher.owner).reloadRecords();
            FragmentActivity activity = ((DigiThemeRegListFragment) callbackDispatcher.owner).getActivity();
            if (activity instanceof MapActivity) {
                MapActivity mapActivity = (MapActivity) activity;
                mapActivity.mapState.reloadNeeded = true;
                mapActivity.serviceRegistry.layers.loadTracks();
            }
        }
    }
}
