/*
 * Switches CompetitionsFragment between its three competition tabs and recolours the three tab
 * buttons to mark the chosen one. The first switch sets the fragment's mode, filter visibility,
 * filter setup and adapter uuid, then triggers loadCompetitions. The second switch only paints
 * buttons. tabIndex is fixed per listener, so each tab button needs its own instance.
 */
package bratevel;

import android.view.View;
import android.widget.Button;

import app.storage.FamilyDao;
import app.storage.FamilyMember;
import no.soldetec.norgeskart.R;

public final class CompetitionsTabClickListener implements View.OnClickListener {
    /**
     * Values 0 and 1 pick those tabs; any other value falls to the default branch, which sets mode
     * 3.
     */
    public final int tabIndex;
    public final CompetitionsFragment fragment;
    public final Button button;

    public CompetitionsTabClickListener(CompetitionsFragment owner, Button button, int index) {
        tabIndex = index;
        fragment = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (tabIndex) {
            case 0: {
                fragment.filterLayout.setVisibility(View.VISIBLE);
                fragment.mode = 1;
                fragment.setupCategoryFilter();
                // Tab 0 clears adapter.uuid, which tab 1 sets from the main member.
                fragment.adapter.uuid = null;
                // The first tab 0 click only sets initialLoad and loads nothing. Every later tab 0
                // click reloads.
                if (fragment.initialLoad) {
                    fragment.loadCompetitions(true, true, false);
                    break;
                } else {
                    fragment.initialLoad = true;
                    break;
                }
            }
            case 1: {
                fragment.filterLayout.setVisibility(View.GONE);
                fragment.mode = 2;
                FamilyMember mainMember = FamilyDao.getInstance().getMainMember();
                // Without a main member, tab 1 still sets mode 2 and hides the filter. It starts
                // no load and keeps the old adapter.uuid and list.
                if (mainMember != null) {
                    fragment.adapter.uuid = mainMember.friluftsraadUuid;
                    fragment.loadCompetitions(true, true, false);
                }
                break;
            }
            default: {
                fragment.filterLayout.setVisibility(View.VISIBLE);
                fragment.mode = 3;
                // The default tab sets up the council filter, whereas tab 0 sets up the category
                // filter.
                fragment.setupCouncilFilter();
                fragment.loadCompetitions(true, true, false);
                break;
            }
        }

        switch (tabIndex) {
            case 0: {
                // In tab 0, joinedButton takes the primary background with white text, while
                // button and allButton take the light blue and grey pair.
                fragment.joinedButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.joinedButton.setTextColor(fragment.getResources().getColor(R.color.white));
                button.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                button.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.allButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.allButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                break;
            }
            case 1: {
                // Tab 1 gives the primary pair to this listener's button and the inactive pair to
                // joinedButton and allButton.
                fragment.joinedButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.joinedButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                button.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                button.setTextColor(fragment.getResources().getColor(R.color.white));
                fragment.allButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.allButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                break;
            }
            default: {
                // Any other tab gives the primary pair to allButton and the inactive pair to
                // joinedButton and button.
                fragment.joinedButton.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                fragment.joinedButton.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                button.setBackgroundColor(fragment.getResources().getColor(R.color.md_blue_100));
                button.setTextColor(fragment.getResources().getColor(R.color.md_grey_700));
                fragment.allButton.setBackgroundColor(fragment.getResources().getColor(R.color.theme_primary_color));
                fragment.allButton.setTextColor(fragment.getResources().getColor(R.color.white));
            }
        }

    }
}
