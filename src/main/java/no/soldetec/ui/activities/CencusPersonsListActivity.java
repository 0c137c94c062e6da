package no.soldetec.ui.activities;

import common.StringUtils;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.a_2;
import androidx.fragment.app.q0_2;
import androidx.fragment.app.w_2;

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
		w_2 fragment = personsFragment;
		// When c0() is a MapActivity, back goes through its y.l().Q(). Otherwise that activity is
		// finished; super is never called.
		if (fragment.c0() instanceof MapActivity) {
			fragment.c0().y.l().Q();
		} else {
			fragment.c0().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		personsFragment = new OccupantListFragment();

		q0_2 fm = y.l();
		a_2 transaction = StringUtils.beginTransaction(fm, fm);
		transaction.b(personsFragment);
		transaction.f(false);
	}
}
