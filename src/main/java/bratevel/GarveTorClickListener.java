/*
 * Handles clicks for a GarveTorVisitedFragment. The action code given at construction chooses
 * between opening the profile panel and opening the login panel, both through
 * AppUtil.openFragmentInPanel.
 */
package bratevel;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dravetra.AppUtil;
import no.soldetec.norgeskart.ui.activities.GarveTorLogInActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorProfileActivity;

public final class GarveTorClickListener implements View.OnClickListener {
    public final GarveTorVisitedFragment owner;
    public final int action;

    public GarveTorClickListener(GarveTorVisitedFragment fragment, int i) {
        this.action = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 opens the profile panel with request code 0. Every other value, not only 1,
        // falls through to the login branch.
        switch (this.action) {
            case 0:
                Intent intent = new Intent(this.owner.getActivity(), GarveTorProfileActivity.class);
                FragmentActivity activity = this.owner.requireActivity();
                AppUtil.openFragmentInPanel(activity, GarvetorProfileFragment.class, intent, 0, false);
                return;
            default:
                GarveTorVisitedFragment garveTorVisitedFragment = this.owner;
                // This flag is set before the login panel opens, so the owning fragment can tell
                // when it is shown again that it is coming back from login.
                garveTorVisitedFragment.returnedFromLogin = true;
                Intent intent2 = new Intent(this.owner.getActivity(), GarveTorLogInActivity.class);
                FragmentActivity activity2 = this.owner.requireActivity();
                AppUtil.openFragmentInPanel(activity2, GarveTorLoginFragment.class, intent2, 5, false);
                return;
        }
    }
}
