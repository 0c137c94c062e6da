/*
 * Shows the LivePointServicesFragment declared in its layout and lets other code reload it through
 * Refreshable. Unlike the other screens here, it extends FragmentActivity directly. It sets itself
 * in the service registry on resume and clears it on pause.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.LivePointServicesFragment;

import app.dialog.Refreshable;

public class LivePointServicesListActivity extends FragmentActivity implements Refreshable {
    @Override
    public final void refresh() {
        // The fragment is looked up by its layout id, so it must be declared in
        // activity_live_point_services_list; refresh just forwards to reloadServices.
        LivePointServicesFragment frag = (LivePointServicesFragment) getSupportFragmentManager().findFragmentById(R.id.livePointServicesFragment);
        frag.reloadServices();
    }

    @Override
    public final void onBackPressed() {
        Fragment frag = (LivePointServicesFragment) getSupportFragmentManager().findFragmentById(R.id.livePointServicesFragment);
        // When getActivity() is a MapActivity, back pops that activity's fragment back stack. Otherwise getActivity() is
        // finished.
        if (frag.getActivity() instanceof MapActivity)
            frag.getActivity().getSupportFragmentManager().popBackStack();
        else
            frag.getActivity().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No fragment transaction here; the layout itself supplies the fragment that refresh and
        // onBackPressed look up.
        setContentView(R.layout.activity_live_point_services_list);
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, while onResume sets it after super.onResume.
        ApplicationController.instance.getServiceRegistry().clearActivity();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getServiceRegistry().setActivity(this);
    }
}
