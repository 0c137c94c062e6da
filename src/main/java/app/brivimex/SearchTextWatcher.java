/*
 * Search-box watcher that runs after each edit: it stores the lowercased text in a filter field of
 * the fragment chosen by mode. It shows the clear icon while text is present and removes it when
 * the text is empty. It then reloads that fragment's list. Modes 0, 1 and 2 serve TripsFragment,
 * GarveTorCompetitionFragment and DestinationsFragment, and any other mode serves
 * DigiThemeRegListFragment; the other two TextWatcher callbacks do nothing.
 */
package app.brivimex;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.category.DigiThemeRegListFragment;
import androidx.core.content.res.ResourcesCompat;
import bratevel.DestinationsFragment;
import bratevel.GarveTorCompetitionFragment;
import tours.Competition;
import no.soldetec.norgeskart.R;

public final class SearchTextWatcher implements TextWatcher
{
	public final int mode;
	public final Fragment fragment;
	public final EditText editText;

	public SearchTextWatcher(Fragment fragment, EditText searchText, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.editText = searchText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		switch (mode){
			case 0://TripsFragment
				TripsFragment frag = (TripsFragment) fragment;
				// Lowercased with the default locale, e.g. "Oslo" is stored as "oslo".
				frag.nameFilter = s.toString().toLowerCase();
				if (frag.nameFilter.length() > 0) {
					// The intrinsic-bounds call also sets the icon's bounds, which
					// ClearTextTouchListener reads to find the tap area; every mode does the same.
					this.editText.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							ResourcesCompat.getDrawable(
									frag.getResources(),
									R.drawable.ic_clear_text,
									null
							),
							null
					);
				}else if(frag.nameFilter.length() == 0){
					// Nulls remove the icon, so ClearTextTouchListener finds no drawable and
					// ignores taps.
					this.editText.setCompoundDrawables(null, null, null, null);
				}
				frag.loadTrips(false);
				break;
			case 1: //GarveTorCompetitionFragment
				GarveTorCompetitionFragment fra = (GarveTorCompetitionFragment) fragment;
				fra.nameFilter = s.toString().toLowerCase();
				if (fra.nameFilter.length() > 0) {
					this.editText.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							ResourcesCompat.getDrawable(
									fra.getResources(),
									R.drawable.ic_clear_text,
									null
							),
							null
					);
				}else{
					this.editText.setCompoundDrawables(null, null, null, null);
				}
				Competition competition = fra.competition;
				// With no competition loaded, the filter is stored but nothing reloads;
				// competitions with neither the national nor the company flag load unique
				// destinations.
				if (competition != null) {
					if (!competition.national && !competition.company) {
						GarveTorCompetitionFragment.loadUniqueDestinations(fra, false);
					} else {
						GarveTorCompetitionFragment.loadDestinations(fra, false);
					}
				}
				break;
			case 2: //DestinationsFragment
				DestinationsFragment frga = (DestinationsFragment) fragment;
				frga.filterText = s.toString().toLowerCase();
				if (frga.filterText.length() > 0) {
					this.editText.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							ResourcesCompat.getDrawable(
									frga.getResources(),
									R.drawable.ic_clear_text,
									null
							),
							null
					);
				}else{
					this.editText.setCompoundDrawables(null, null, null, null);
				}
				frga.loadDestinations(false, false);
				break;
			default: //DigiThemeRegListFragment
				DigiThemeRegListFragment tf = (DigiThemeRegListFragment) fragment;
				// In this mode the filter is kept in emptyText, and reloadRecords takes no
				// arguments.
				tf.emptyText = s.toString().toLowerCase();
				if (tf.emptyText.length() > 0) {
					this.editText.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							ResourcesCompat.getDrawable(
									tf.getResources(),
									R.drawable.ic_clear_text,
									null
							),
							null
					);
				}else{
					this.editText.setCompoundDrawables(null, null, null, null);
				}
				tf.reloadRecords();
				break;
		}
	}
}
