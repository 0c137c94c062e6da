/*
 * Shows a HelpFragment in activity_fragment's fragment_container after removing the window title.
 * helpFragment keeps the instance so that onBackPressed can either pop a MapActivity's fragment
 * back stack or finish the activity.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import info.HelpFragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

public class HelpActivity extends SoldetecFragmentActivity {

    /**
     * onCreate assigns this either from restoredFragment or to a new HelpFragment before any back
     * press is handled.
     */
    public HelpFragment helpFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // Returning when restoredFragment gives a fragment keeps that one and prevents a second
        // HelpFragment from being added.
        helpFragment = restoredFragment(HelpFragment.class);
        if (helpFragment != null) return;

        helpFragment = new HelpFragment();

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, helpFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // Only the MapActivity branch uses getActivity(); the other branch finishes the activity from requireActivity().
        if (helpFragment.getActivity() instanceof MapActivity)
            helpFragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            helpFragment.requireActivity().finish();
    }
}
