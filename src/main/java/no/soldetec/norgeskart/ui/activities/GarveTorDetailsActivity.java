/*
 * Shows GarveTor details for one schema. onCreate removes the title, inflates activity_fragment
 * and adds a GarveTorDetailsFragment whose arguments carry the intent's schemaId. The field keeps
 * the fragment so that onBackPressed can act on the fragment's activity.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import bratevel.GarveTorDetailsFragment;

public class GarveTorDetailsActivity extends SoldetecFragmentActivity {
    /**
     * This is assigned on both onCreate paths before any back press can reach onBackPressed.
     */
    public GarveTorDetailsFragment detailsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // A fragment from restoredFragment is reused, and the method ends before reading the
        // intent or adding another fragment.
        detailsFragment = restoredFragment(GarveTorDetailsFragment.class);
        if (detailsFragment != null) return;

        // Unlike BriviMexDetailsActivity, a missing extra gives -1 here, and that value is passed on
        // unchanged.
        long schemaId = getIntent().getLongExtra("schemaId", -1);
        // The new fragment gets only schemaId in its arguments.
        detailsFragment = new GarveTorDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("schemaId", schemaId);
        detailsFragment.setArguments(args);

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, detailsFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // A MapActivity from getActivity() has its fragment back stack popped; otherwise it is finished.
        if (detailsFragment.getActivity() instanceof MapActivity)
            detailsFragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            detailsFragment.getActivity().finish();
    }
}
