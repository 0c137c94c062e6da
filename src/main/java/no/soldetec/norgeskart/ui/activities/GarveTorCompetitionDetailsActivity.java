/*
 * Shows one competition in a GarveTorCompetitionFragment. onCreate copies the intent's
 * competitionEntry, a serialized Competition, and its preselectedNick string into the fragment's
 * arguments under the same keys. It then adds the fragment to fragment_container in a title-less
 * activity_fragment layout. competitionFragment keeps the instance for onBackPressed.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import tours.Competition;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import bratevel.GarveTorCompetitionFragment;

public class GarveTorCompetitionDetailsActivity extends SoldetecFragmentActivity {
    public GarveTorCompetitionFragment competitionFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);

        // Returning early when restoredFragment gives an instance keeps that fragment's existing
        // arguments and avoids adding a duplicate.
        competitionFragment = restoredFragment(GarveTorCompetitionFragment.class);
        if (competitionFragment != null) return;

        // An absent competitionEntry makes getSerializableExtra return null. The cast of null
        // succeeds, so null is stored in the arguments, and an absent preselectedNick is stored as
        // null the same way.
        Competition competition = (Competition) getIntent().getSerializableExtra("competitionEntry");
        String preselectedNick = getIntent().getStringExtra("preselectedNick");
        competitionFragment = new GarveTorCompetitionFragment();
        Bundle args = new Bundle();
        args.putSerializable("competitionEntry", competition);
        args.putString("preselectedNick", preselectedNick);
        competitionFragment.setArguments(args);

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, competitionFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // A MapActivity from getActivity() has its fragment back stack popped; any other getActivity() is finished.
        if (competitionFragment.getActivity() instanceof MapActivity)
            competitionFragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            competitionFragment.getActivity().finish();
    }
}
