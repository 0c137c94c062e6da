/*
 * Shows the Brivimex trips screen by placing a TripsFragment in activity_fragment's
 * fragment_container after removing the window title. tripsFragment keeps the instance so that
 * onBackPressed can choose between popping a fragment back stack and finishing the fragment's
 * activity.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import app.brivimex.TripsFragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

public class BriviMexTripsActivity extends SoldetecFragmentActivity {
    public TripsFragment tripsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // A non-null fragment from restoredFragment is kept as it is. The early return stops a
        // second TripsFragment from being added to the container.
        tripsFragment = restoredFragment(TripsFragment.class);
        if (tripsFragment != null) return;

        tripsFragment = new TripsFragment();
        // The fragment gets an empty Bundle rather than null arguments.
        tripsFragment.setArguments(new Bundle());

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, tripsFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // When getActivity() is a MapActivity, its fragment back stack is popped instead of finishing it.
        if (tripsFragment.getActivity() instanceof MapActivity)
            tripsFragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            tripsFragment.getActivity().finish();
    }
}
