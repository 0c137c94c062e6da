/*
 * Handles clicks on the map info screen with one listener class whose mode field picks the action:
 * 0 pops the back stack, 1 asks to confirm removing the map, 2 opens the edit dialog, 3 asks to
 * confirm emptying the tile cache, and any other value runs subscription and login checks before
 * choosing the map. Each branch reads the map and activity from the shared fragment when the click
 * happens, so a replacement of fragment.map after the listener is built is seen. The confirm
 * dialogs hand their positive action to a callback object built from this listener.
 */
package app.map3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.internal.OwnerDialogCallback;

import app.dialog.AddCustomMapDialog;
import app.map.MapLayer;
import app.selection.AlertDialogBuilder;
import util.StringUtils;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class InfoClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; the one-argument constructor sets 3 and the marker
     * constructor sets 4, which has no case and falls to the default branch.
     */
    public int mode;
    public final MapInfoFragment fragment;

    public InfoClickListener(MapInfoFragment fragment) {
        this.mode = 3;
        this.fragment = fragment;
    }

    public InfoClickListener(MapInfoFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final MapInfoFragment mapInfoFragment = this.fragment;
        switch (this.mode) {
            case 0:
                mapInfoFragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
            case 1:
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mapInfoFragment.getActivity());
                alertDialogBuilder.cancelable = false;
                alertDialogBuilder.canceledOnTouchOutside = false;
                alertDialogBuilder.setTitle(R.string.remove_map_title);
                alertDialogBuilder.setMessage(R.string.remove_map_msg);
                alertDialogBuilder.setPositiveText(R.string.remove_map);
                // The object built from this listener with 23 is what runs on the positive button;
                // the dialog itself does no removal.
                alertDialogBuilder.positiveCallback = new com.google.android.material.navigation.j_2(this, 23);
                alertDialogBuilder.setNegativeText(R.string.cancel);
                alertDialogBuilder.show();
                return;
            case 2:
                Activity activity = mapInfoFragment.getActivity();
                final MapLayer mapLayer = mapInfoFragment.map;
                AddCustomMapDialog dialogFragment = new AddCustomMapDialog();
                // The fragment is set as the dialog's callback; it implements DoneListener, whose
                // onDone re-reads the map by key and refreshes the title, text and opacity.
                dialogFragment.callback = mapInfoFragment;
                Bundle bundle = new Bundle();
                // The current requested orientation and the map key travel in the arguments; the
                // key comes from mapLayer.key, not the display name.
                bundle.putInt("originalRequestedOrientation", activity.getRequestedOrientation());
                bundle.putString("mapName", mapLayer.key);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(mapInfoFragment.getActivity().getSupportFragmentManager(), "StartTrackingDialogFragment");
                return;
            case 3:
                // Layers, marked by hasCredentials, get a different warning text than maps; both
                // are resolved through the activity's resources.
                String message = mapInfoFragment.map.hasCredentials ? mapInfoFragment.getActivity().getResources().getString(R.string.do_you_want_to_delete_map_layer_tiles) : mapInfoFragment.getActivity().getResources().getString(R.string.do_you_want_to_delete_map_tiles);
                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(view.getContext());
                alertDialogBuilder2.setTitle(R.string.warning);
                alertDialogBuilder2.setMessageText(message);
                alertDialogBuilder2.setPositiveText(R.string.delete);
                alertDialogBuilder2.setNegativeText(R.string.cancel);
                alertDialogBuilder2.positiveCallback = new OwnerDialogCallback(this, 23);
                alertDialogBuilder2.show();
                return;
            default:
                Activity activity2 = mapInfoFragment.getActivity();
                // Maps with requiresLogin need the top tier; the lower tiers checked next do not
                // pass this first check.
                if (mapInfoFragment.map.requiresLogin && !ApplicationController.hasProPlusSubscription()) {
                    Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.proplus_subscription_required, 1).show();
                    // Inside MapActivity the subscription page opens in place; any other host
                    // activity ends with result code 910 and an empty Intent for its caller to
                    // handle.
                    if (mapInfoFragment.getActivity() instanceof MapActivity) {
                        ((MapActivity) mapInfoFragment.getActivity()).openSubscriptionPage();
                        return;
                    } else {
                        activity2.setResult(910, new Intent());
                        activity2.finish();
                        return;
                    }
                }
                // Any one of the three tiers passes this check, so a map without requiresLogin
                // needs only some subscription.
                if (!ApplicationController.hasProPlusSubscription() && !ApplicationController.hasPro3Subscription() && !ApplicationController.hasProSubscription()) {
                    Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.pro_subscription_required, 1).show();
                    if (mapInfoFragment.getActivity() instanceof MapActivity) {
                        ((MapActivity) mapInfoFragment.getActivity()).openSubscriptionPage();
                        return;
                    } else {
                        activity2.setResult(910, new Intent());
                        activity2.finish();
                        return;
                    }
                }
                // A map flagged gkt also needs a stored user token; without one only a toast
                // appears and nothing else happens.
                if (mapInfoFragment.map.gkt && ApplicationController.instance.getSettingsStore().userToken == null) {
                    StringUtils.showToast(ApplicationController.instance, R.string.login_reuired, 1);
                    return;
                }
                // When every check passes, MapActivity switches maps by key directly; any other
                // host is finished with result 100 and the key under "mapName".
                if (mapInfoFragment.getActivity() instanceof MapActivity) {
                    ((MapActivity) mapInfoFragment.getActivity()).selectMap(mapInfoFragment.map.key);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("mapName", mapInfoFragment.map.key);
                activity2.setResult(100, intent);
                activity2.finish();
                return;
        }
    }

    // Creates the listener for the download-area button.
    public InfoClickListener(MapInfoFragment fragment, Object marker) {
        // The marker argument is ignored; mode 4 takes the default branch with its subscription
        // checks.
        this(fragment, 4);
    }
}
