/*
 * Shows the details of one culture-history record by hosting a CultureDetailFragment in the
 * fragment container. The schema id and coordinates from the launching intent are copied into the
 * fragment's arguments. When the activity is recreated, the restored fragment is reused as it is.
 * Back navigation either pops a MapActivity's back stack or finishes the host activity.
 */
package no.soldetec.ui.activities;

import util.StringUtils;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.category.CultureDetailFragment;

public class CultureHistoryDetailsActivity extends SoldetecFragmentActivity {

	public CultureDetailFragment detailsFragment;

	@Override
	public void onBackPressed() {
		Fragment fragment = detailsFragment;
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment);

		// Missing extras default to 0, and these values are passed on unchanged.
		long schemaId = getIntent().getLongExtra("schemaId", 0);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);

		// reuse the restored Fragment if there is one
		detailsFragment = restoredFragment(CultureDetailFragment.class);
		// A restored fragment keeps the arguments it was first given, so no new Bundle is built
		// for it.
		if (detailsFragment != null) return;

		// add Fragment
		detailsFragment = new CultureDetailFragment();

		Bundle args = new Bundle();
		args.putLong("schemaId", schemaId);
		args.putDouble("latitude", latitude);
		args.putDouble("longitude", longitude);

		// Arguments are set before the fragment is added, so the fragment can read them when it is
		// created.
		detailsFragment.setArguments(args);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = StringUtils.beginTransaction(fm, fm);
		transaction.add(R.id.fragment_container, detailsFragment);
		transaction.commit();
	}
}
