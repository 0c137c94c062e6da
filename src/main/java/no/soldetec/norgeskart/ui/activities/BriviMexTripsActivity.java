package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import app.brivimex.TripsFragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

/**
 * Hosts a TripsFragment, given an empty argument bundle, in the shared activity_fragment layout.
 */
public class BriviMexTripsActivity extends SoldetecFragmentActivity {
    public TripsFragment tripsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; Android refuses window features once content is
        // added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        tripsFragment = new TripsFragment();
        tripsFragment.P0(new Bundle());

        final androidx.fragment.app.q0_2 fm = y.l();
        final androidx.fragment.app.a_2 ft = StringUtils.g(fm, fm);
        ft.b(tripsFragment);
        ft.f(false);
    }

    @Override
    public final void onBackPressed() {
        // When c0() is a MapActivity, Q() is called on its y.l() instead of finishing it.
        if (tripsFragment.c0() instanceof MapActivity)
            tripsFragment.c0().y.l().Q();
        else
            tripsFragment.c0().finish();
    }
}
