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
        // Order matters: window features cannot be requested after setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        accountsFragment = new GarveTorAccountFragment();

        final androidx.fragment.app.q0_2 fm = y.l();
        final androidx.fragment.app.a_2 ft = StringUtils.g(fm, fm);
        ft.b(accountsFragment);
        ft.f(false);
    }

    @Override
    public final void onBackPressed() {
        // Back is left entirely to the fragment; super.onBackPressed is never called.
        accountsFragment.navigateBack();
    }
}
