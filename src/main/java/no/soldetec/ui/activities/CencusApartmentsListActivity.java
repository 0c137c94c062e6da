/*
 * Shows an apartments list screen by placing an ApartmentListFragment in the fragment container.
 * When the activity is recreated, it reuses the fragment that restoredFragment returns instead of
 * adding a second one. The back key is handed to the fragment's closeScreen.
 */
package no.soldetec.ui.activities;

import util.StringUtils;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.category.ApartmentListFragment;

/**
 * Apartments list Activity
 * Hosts the apartments list fragment
 */
public class CencusApartmentsListActivity extends SoldetecFragmentActivity {

	/**
	 * Either restored or newly added in onCreate; onBackPressed relies on it being set.
	 */
	public ApartmentListFragment apartmentsFragment;

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so closing the screen is left entirely to the
		// fragment.
		apartmentsFragment.closeScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why it sits between
		// super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);
		apartmentsFragment = restoredFragment(ApartmentListFragment.class);
		// The restored fragment is already attached, so adding it again is skipped.
		if (apartmentsFragment != null) return;
		apartmentsFragment = new ApartmentListFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = StringUtils.beginTransaction(fm, fm);
		transaction.add(R.id.fragment_container, apartmentsFragment);
		transaction.commit();
	}
}
