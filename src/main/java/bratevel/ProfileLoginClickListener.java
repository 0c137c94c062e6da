/*
 * Opens either the GarveTor profile panel or the login panel from CompetitionsFragment. The choice
 * comes from the action index fixed at construction.
 */
package bratevel;

import android.content.Intent;
import android.view.View;

import app.dravetra.AppUtil;
import no.soldetec.norgeskart.ui.activities.GarveTorLogInActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorProfileActivity;

public final class ProfileLoginClickListener implements View.OnClickListener {
    public final int actionIndex;
    public final CompetitionsFragment fragment;

    public ProfileLoginClickListener(CompetitionsFragment owner, int action) {
        actionIndex = action;
        fragment = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (actionIndex) {
            // Action 0 opens the profile; any other value opens login.
            case 0: {
                Intent intent = new Intent(fragment.getActivity(), GarveTorProfileActivity.class);
                AppUtil.openFragmentInPanel(fragment.requireActivity(), GarvetorProfileFragment.class, intent,
                        5, false);
                break;
            }
            default: {
                // loginPending is set only on the login path, before the panel opens. Both panels
                // are opened with request code 5.
                fragment.loginPending = true;
                Intent intent = new Intent(fragment.getActivity(), GarveTorLogInActivity.class);
                AppUtil.openFragmentInPanel(fragment.requireActivity(), GarveTorLoginFragment.class, intent,
                        5, false);
            }
        }
    }
}
