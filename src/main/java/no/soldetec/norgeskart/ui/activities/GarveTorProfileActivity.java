/*
 * Shows a GarvetorProfileFragment without arguments in activity_fragment's fragment_container,
 * with the title removed. A back press calls the fragment's cancelAllAndClose instead of the
 * default back behaviour.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import bratevel.GarvetorProfileFragment;

/**
 * Hosts a GarvetorProfileFragment without arguments.
 */
public class GarveTorProfileActivity extends SoldetecFragmentActivity {
    public GarvetorProfileFragment profileFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // A fragment from restoredFragment is reused, and the method returns before adding a
        // second one.
        profileFragment = restoredFragment(GarvetorProfileFragment.class);
        if (profileFragment != null) return;

        profileFragment = new GarvetorProfileFragment();

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, profileFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so closing is left to cancelAllAndClose.
        profileFragment.cancelAllAndClose();
    }
}
