/*
 * Shows a GarveTorInfoFragment in activity_fragment's fragment_container after removing the window
 * title. infoFragment keeps the instance so that onBackPressed can either pop a MapActivity's
 * fragment back stack or finish the fragment's activity.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import info.GarveTorInfoFragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

/**
 * Hosts a GarveTorInfoFragment with no arguments in activity_fragment.
 */
public class GarveTorInfoActivity extends SoldetecFragmentActivity {
    /**
     * Set on both paths in onCreate, to the restored fragment or to a new one.
     */
    public GarveTorInfoFragment infoFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // A fragment from restoredFragment is kept, and onCreate ends before another one could be
        // added to the container.
        infoFragment = restoredFragment(GarveTorInfoFragment.class);
        if (infoFragment != null) return;

        infoFragment = new GarveTorInfoFragment();

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, infoFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // The test uses getActivity(), but the non-MapActivity branch finishes requireActivity().
        if (infoFragment.getActivity() instanceof MapActivity)
            infoFragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            infoFragment.requireActivity().finish();
    }
}
