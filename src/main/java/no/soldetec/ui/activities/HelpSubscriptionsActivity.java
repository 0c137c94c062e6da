/*
 * Hosts a single HelpSubscriptionsFragment in a title-less window. The fragment is added only when
 * restoredFragment finds none, and back presses are routed through the fragment's activity.
 */
package no.soldetec.ui.activities;

import util.StringUtils;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.category.HelpSubscriptionsFragment;

public class HelpSubscriptionsActivity extends SoldetecFragmentActivity {

    public HelpSubscriptionsFragment fragment;

    /**
     * When getActivity() is a MapActivity, back pops that activity's fragment back stack. For any other result, requireActivity()
     * is finished.
     */
    @Override
    public final void onBackPressed() {
        if (fragment.getActivity() instanceof MapActivity)
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        else
            fragment.requireActivity().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like any window feature request, this has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_fragment);

        // When restoredFragment returns a fragment, that instance is kept and nothing is added, so
        // the container never holds two copies.
        fragment = restoredFragment(HelpSubscriptionsFragment.class);
        if (fragment != null) return;

        fragment = new HelpSubscriptionsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);

        // The add goes on no back stack, since the transaction has no addToBackStack call.
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
