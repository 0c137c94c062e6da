/*
 * Reloads the owning fragment's destinations when observed data changes, with the reaction chosen
 * by the mode fixed at construction.
 */
package bratevel;

import androidx.lifecycle.Observer;

import app.bratevel.PointSelection;

public final class LoginStateObserver implements Observer {
    public int mode;
    public final DestinationsFragment owner;

    public LoginStateObserver(DestinationsFragment destinationsFragment) {
        // The one-argument form gives mode 1, the filter-change behaviour.
        this(destinationsFragment, 1);
    }

    public LoginStateObserver(DestinationsFragment destinationsFragment, int i) {
        this.mode = i;
        owner = destinationsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = mode;
        DestinationsFragment destinationsFragment = owner;
        // Mode 0 always reloads. Any other mode reloads unless detailsOpened is set, and clears
        // that flag either way, so only one change is skipped.
        switch (i) {
            case 0:
                Boolean bool = (Boolean) obj;
                int flag = DestinationsFragment.defaultFlag;
                destinationsFragment.loadDestinations(true, true);
                return;
            default:
                PointSelection filterChange = (PointSelection) obj;
                if (!destinationsFragment.detailsOpened) {
                    destinationsFragment.loadDestinations(true, true);
                }
                destinationsFragment.detailsOpened = false;
                return;
        }
    }
}
