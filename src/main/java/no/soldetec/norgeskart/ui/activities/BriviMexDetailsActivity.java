/*
 * Shows the Brivimex details screen. onCreate removes the window title, inflates activity_fragment
 * and places a BrivimexDetailsFragment in fragment_container, copying the intent's schemaId into
 * the fragment's arguments. detailsFragment keeps that fragment so that onBackPressed can decide
 * how to leave through the fragment's own activity.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import app.brivimex.BrivimexDetailsFragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

/**
 * Hosts a BrivimexDetailsFragment in the shared activity_fragment layout.
 */
public class BriviMexDetailsActivity extends SoldetecFragmentActivity {
    /**
     * onCreate assigns this on both paths, either to the instance from restoredFragment or to a
     * new fragment, so onBackPressed can use it afterwards.
     */
    public BrivimexDetailsFragment detailsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);
        // When restoredFragment yields an instance, onCreate returns here. The intent is not read
        // again, and no second fragment is added over the one already in the container.
        detailsFragment = restoredFragment(BrivimexDetailsFragment.class);
        if (detailsFragment != null) return;

        // A missing extra gives 0, and 0 goes into the arguments unchanged.
        long schemaId = getIntent().getLongExtra("schemaId", 0);
        detailsFragment = new BrivimexDetailsFragment();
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
        // When getActivity() is a MapActivity, its fragment back stack is popped; any other getActivity() is finished.
        if (detailsFragment.getActivity() instanceof MapActivity)
            detailsFragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            detailsFragment.getActivity().finish();
    }
}
