/*
 * Handles clicks on the live point services screen: action 0 opens a LivePointServiceDialog, and
 * any other action leaves the screen.
 */
package app.category;

import android.view.View;

import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.LivePointServicesFragment;

import app.dialog.LivePointServiceDialog;

public final class LivePointServicesClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. 0 selects the dialog, any other value selects the back behaviour.
     */
    public final int action;
    public final LivePointServicesFragment fragment;

    public LivePointServicesClickListener(LivePointServicesFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // The dialog goes through the host activity's fragment manager under the tag
                // "WaypointDialog".
                new LivePointServiceDialog().show(fragment.getActivity().getSupportFragmentManager(), "WaypointDialog");
                break;
            default:
                {
                    // Inside MapActivity this pops getActivity()'s fragment back stack. Any other activity is
                    // finished.
                    if (fragment.getActivity() instanceof MapActivity) {
                        fragment.getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        fragment.getActivity().finish();
                    }
                    break;
                }
        }
    }
}
