/*
 * Switches the competition fragment between tabs, chosen by mode: 0 destinations table, 1
 * description, 2 unique destinations, 3 points results, and any other mode unique destination
 * results. Each branch shows or hides the fragment's containers and points the shared RecyclerView
 * at destinationsAdapter or listAdapter. It then gives the active tab button the primary colour
 * with white text and gives some others a light background. Mode 2 then calls
 * loadUniqueDestinations, and modes 3 and above call loadDestinations after setting filterMode
 * from the competition type and the showAll and showingMine flags, which
 * RadioCheckedChangeListener also writes.
 */
package bratevel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.norgeskart.R;

public final class TabClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each tab needs a listener of its own.
     */
    public final int mode;
    public final RecyclerView recyclerView;
    public final GarveTorCompetitionFragment fragment;

    public TabClickListener(GarveTorCompetitionFragment fragment, RecyclerView recyclerView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Show destinations table
                fragment.descriptionContainer.setVisibility(View.GONE);
                // Only the description, results and destinations buttons are recoloured here;
                // pointsButton and uniqueDestinationsButton keep whatever colours the previous tab
                // left, and radioGroup keeps its visibility.
                fragment.listInformation.setVisibility(View.VISIBLE);
                fragment.listTitleLayout.setVisibility(View.GONE);
                fragment.yearLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Destinations use their own adapter; the result tabs share listAdapter, which
                // ResultsTaskCallback refills.
                recyclerView.setAdapter(fragment.destinationsAdapter);
                fragment.descriptionButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.descriptionButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.resultsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.resultsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.destinationsButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.destinationsButton.setTextColor(fragment.getResources().getColor(R.color.white));
                break;
            }
            case 1: {
                // Show description
                fragment.descriptionContainer.setVisibility(View.VISIBLE);
                // The description tab hides every list element, including radio group, results
                // progress and company note, so nothing from a results tab stays on screen. It is
                // the only tab that recolours all five buttons, and it starts no load.
                fragment.listInformation.setVisibility(View.GONE);
                fragment.listTitleLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                fragment.yearLayout.setVisibility(View.GONE);
                fragment.radioGroup.setVisibility(View.GONE);
                fragment.resultProgressLayout.setVisibility(View.GONE);
                fragment.companyUniqueDestDescription.setVisibility(View.GONE);

                fragment.descriptionButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.descriptionButton.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.resultsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.resultsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.destinationsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.destinationsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.pointsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.pointsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.uniqueDestinationsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.uniqueDestinationsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                break;
            }
            case 2: {
                // Show unique destinations
                fragment.descriptionContainer.setVisibility(View.GONE);
                fragment.listInformation.setVisibility(View.GONE);
                fragment.listTitleLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                recyclerView.setAdapter(fragment.listAdapter);
                fragment.yearLayout.setVisibility(View.VISIBLE);
                // The year row stays visible but its label and spinner are hidden, so the year
                // cannot be changed from this tab.
                fragment.selectYear.setVisibility(View.GONE);
                fragment.yearSpinner.setVisibility(View.GONE);
                fragment.descriptionButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                // Inactive buttons get black text in this tab, where the other tabs use
                // md_grey_700.
                fragment.descriptionButton.setTextColor(fragment.getResources().getColor(R.color.black));
                fragment.resultsButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.resultsButton.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.destinationsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.destinationsButton.setTextColor(fragment.getResources().getColor(R.color.black));

                // Uses loadUniqueDestinations rather than loadDestinations and leaves filterMode
                // unchanged.
                GarveTorCompetitionFragment.loadUniqueDestinations(fragment, true);
                break;
            }
            case 3: {
                // Show points results, using the current filter selection
                fragment.descriptionContainer.setVisibility(View.GONE);
                fragment.listInformation.setVisibility(View.GONE);
                fragment.listTitleLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                fragment.radioGroup.setVisibility(View.VISIBLE);
                fragment.companyUniqueDestDescription.setVisibility(View.GONE);

                recyclerView.setAdapter(fragment.listAdapter);
                // Default labels come first; the company branch below may overwrite them.
                fragment.listUnit.setText(R.string.points);
                fragment.userName.setText(R.string.username);

                fragment.yearLayout.setVisibility(View.VISIBLE);
                fragment.radioGroup.setVisibility(View.VISIBLE);

                fragment.descriptionButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.descriptionButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.pointsButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.pointsButton.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.uniqueDestinationsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.uniqueDestinationsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));


                // For a company, showingMine true gives mode 6 with average points per company,
                // and false gives mode 5 per user, the same pair RadioCheckedChangeListener sets.
                // Otherwise showAll picks 2 over 1. Unlike the radio listener, this resets a
                // competition that was in mode 3 or 4 back to 1 or 2.
                if (fragment.competition.company) {
                    if (fragment.showingMine) {
                        fragment.filterMode = 6;
                        fragment.listUnit.setText(R.string.average_points);
                        fragment.userName.setText(R.string.company);
                    } else {
                        fragment.filterMode = 5;
                        fragment.listUnit.setText(R.string.points);
                        fragment.userName.setText(R.string.username);
                    }
                } else {
                    if (fragment.showAll)
                        fragment.filterMode = 2;
                    else
                        fragment.filterMode = 1;
                }
                GarveTorCompetitionFragment.loadDestinations(fragment, true);
                break;
            }
            default: {
                // Show unique destinations results, using the current filter selection
                fragment.descriptionContainer.setVisibility(View.GONE);
                fragment.listTitleLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                recyclerView.setAdapter(fragment.listAdapter);
                // Company competitions get the fixed mode 7 below, so the mine/all radio group is
                // hidden and the company note is shown instead.
                if (fragment.competition.company) {
                    fragment.radioGroup.setVisibility(View.GONE);
                    fragment.companyUniqueDestDescription.setVisibility(View.VISIBLE);
                } else {
                    fragment.radioGroup.setVisibility(View.VISIBLE);
                    fragment.companyUniqueDestDescription.setVisibility(View.GONE);
                }
                fragment.listUnit.setText(R.string.unique_destinations);
                fragment.userName.setText(R.string.username);

                fragment.yearLayout.setVisibility(View.VISIBLE);
                // As in mode 3, resultsButton and destinationsButton are not recoloured here.
                fragment.descriptionButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.descriptionButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.uniqueDestinationsButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.uniqueDestinationsButton.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.pointsButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.pointsButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));

                // Mode 7 for a company; otherwise showAll picks 4 over 3. This is the pair
                // RadioCheckedChangeListener flips for national competitions: switching to all
                // while in 3 gives 4.
                if (fragment.competition.company)
                    fragment.filterMode = 7;
                else if (fragment.showAll)
                    fragment.filterMode = 4;
                else
                    fragment.filterMode = 3;
                GarveTorCompetitionFragment.loadDestinations(fragment, true);
                break;
            }
        }
    }
}
