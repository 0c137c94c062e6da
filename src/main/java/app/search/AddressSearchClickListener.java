/*
 * One click listener class serves several buttons on the address search screen. The action code
 * fixed at construction decides what a click does: close the screen, rerun the last query, or
 * switch the search category.
 */
package app.search;

import android.view.View;

import no.soldetec.ui.activities.AddressSearchActivity;

public final class AddressSearchClickListener implements android.view.View.OnClickListener {
    public final AddressSearchActivity activity;
    public final int action;

    public AddressSearchClickListener(final AddressSearchActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        switch (action) {
        case 0: 
            activity.finish();
            break;
        case 1: 
            // Clears the old results and notifies the adapter before a fresh search on lastQuery
            // starts, so stale rows are not shown meanwhile.
            activity.results.clear();
            activity.adapter.notifyDataSetChanged();
            AddressSearchActivity.startAddressSearch(activity, activity.lastQuery);
            break;
        case 2: 
            activity.setSearchCategory(1);
            break;
        case 3: 
            activity.setSearchCategory(2);
            break;
        // Any code other than 0 to 3 selects category 3.
        default:
            activity.setSearchCategory(3);
            break;
        }
    }
}
