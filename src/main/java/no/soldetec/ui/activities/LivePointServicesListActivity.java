package no.soldetec.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.w_2;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.LivePointServicesFragment;

import app.dialog.Refreshable;

/**
 * Refreshable lets others reload the list of live point services in the fragment.
 */
public class LivePointServicesListActivity extends FragmentActivity implements Refreshable {
    @Override
    public final void refresh() {
        // The fragment is declared in the layout, so it can be found by id only after onCreate has
        // set the content view.
        LivePointServicesFragment frag = (LivePointServicesFragment) y.l().C(R.id.livePointServicesFragment);
        frag.reloadServices();
    }

    @Override
    public final void onBackPressed() {
        w_2 frag = (LivePointServicesFragment) y.l().C(R.id.livePointServicesFragment);
        // When c0() is a MapActivity, back goes to that activity's y.l(). Otherwise c0() is
        // finished.
        if (frag.c0() instanceof MapActivity)
            frag.c0().y.l().Q();
        else
            frag.c0().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_point_services_list);
    }

    @Override
    public final void onPause() {
        // Unregistered before super, and registered again in onResume.
        ApplicationController.instance.getServiceRegistry().clearActivity();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getServiceRegistry().setActivity(this);
    }
}
