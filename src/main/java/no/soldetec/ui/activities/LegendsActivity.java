/*
 * Hosts one LegendFragment built from the legendTitles and legendImagePaths string lists in the
 * launching intent, reusing a restored fragment when there is one. Back presses are routed through
 * the fragment's activity.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import util.StringUtils;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.map3.LegendFragment;

public class LegendsActivity extends SoldetecFragmentActivity {

    public LegendFragment fragment;

    @Override
    public final void onBackPressed() {
        // When getActivity() is a MapActivity, back pops that activity's fragment back stack. Otherwise getActivity() is
        // finished.
        if (fragment.getActivity() instanceof MapActivity)
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            fragment.getActivity().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        // A fragment restored after recreation is kept, and the intent is not read again.
        fragment = restoredFragment(LegendFragment.class);
        if (fragment != null) return;

        // Both lists are passed straight from the intent; either is null when the caller left that
        // extra out.
        fragment = LegendFragment.newInstance(getIntent().getStringArrayListExtra("legendTitles"), getIntent().getStringArrayListExtra("legendImagePaths"));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);

        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
