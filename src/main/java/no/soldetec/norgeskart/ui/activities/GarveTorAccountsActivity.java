/*
 * Shows a GarveTorAccountFragment with no arguments in activity_fragment's fragment_container,
 * with the window title removed. Back presses go to the fragment's navigateBack, so the fragment
 * decides how the screen is left.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import bratevel.GarveTorAccountFragment;

/**
 * Hosts a GarveTorAccountFragment without arguments.
 */
public class GarveTorAccountsActivity extends SoldetecFragmentActivity {
    public GarveTorAccountFragment accountsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // If restoredFragment returns an instance, that instance is used and nothing new is added
        // to fragment_container.
        accountsFragment = restoredFragment(GarveTorAccountFragment.class);
        if (accountsFragment != null) return;

        accountsFragment = new GarveTorAccountFragment();

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, accountsFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called, so the press does nothing beyond what navigateBack
        // does.
        accountsFragment.navigateBack();
    }
}
