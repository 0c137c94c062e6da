/*
 * Shows a FamilyMembersFragment without arguments in activity_fragment's container, with the
 * window title removed. Pressing back hands control to the fragment's continueWithSelection
 * instead of leaving the screen directly.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import bratevel.FamilyMembersFragment;

public class GarveTorFamilyMembersActivity extends SoldetecFragmentActivity {

    public FamilyMembersFragment familyMembersFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // When restoredFragment gives a fragment, that fragment stays and no second
        // FamilyMembersFragment is added.
        familyMembersFragment = restoredFragment(FamilyMembersFragment.class);
        if (familyMembersFragment != null) return;

        familyMembersFragment = new FamilyMembersFragment();

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, familyMembersFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so the back press itself does not finish the
        // activity.
        familyMembersFragment.continueWithSelection();
    }
}
