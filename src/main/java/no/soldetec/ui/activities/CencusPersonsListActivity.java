package no.soldetec.ui.activities;

import util.StringUtils;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.category.OccupantListFragment;

/**
 * Persons list Activity
 * Hosts the persons list fragment
 */
public class CencusPersonsListActivity extends SoldetecFragmentActivity {

	public OccupantListFragment personsFragment;

	@Override
	public void onBackPressed() {
		Fragment fragment = personsFragment;
		// When getActivity() is a MapActivity, back pops its fragment back stack. Otherwise that activity is
		// finished; super is never called.
		if (fragment.getActivity() instanceof MapActivity) {
			fragment.getActivity().getSupportFragmentManager().popBackStack();
		} else {
			fragment.getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		personsFragment = restoredFragment(OccupantListFragment.class);
		if (personsFragment != null) return;
		personsFragment = new OccupantListFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = StringUtils.beginTransaction(fm, fm);
		transaction.add(R.id.fragment_container, personsFragment);
		transaction.commit();
	}
}
