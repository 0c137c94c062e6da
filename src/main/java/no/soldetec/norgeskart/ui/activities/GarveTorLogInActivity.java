/*
 * Shows a GarveTorLoginFragment without arguments in activity_fragment's fragment_container, with
 * no window title. Back presses are routed to the fragment's navigateBack.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import bratevel.GarveTorLoginFragment;

/**
 * Hosts a GarveTorLoginFragment without arguments.
 */
public class GarveTorLogInActivity extends SoldetecFragmentActivity {
    public GarveTorLoginFragment logInFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // If restoredFragment yields a fragment, it is reused and no new login fragment is added.
        logInFragment = restoredFragment(GarveTorLoginFragment.class);
        if (logInFragment != null) return;

        logInFragment = new GarveTorLoginFragment();

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, logInFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // The activity's own back handling is skipped, and only navigateBack runs.
        logInFragment.navigateBack();
    }
}
