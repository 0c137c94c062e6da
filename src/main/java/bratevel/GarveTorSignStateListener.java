/*
 * Observes a Boolean LiveData for a CompetitionsFragment. In mode 0 it switches the fragment
 * between its login prompt and its logged-in state. In any other mode it reacts only to true,
 * reloading or refiltering competitions according to the fragment's own mode.
 */
package bratevel;

import androidx.lifecycle.Observer;

import app.storage.FamilyDao;
import app.storage.FamilyMember;

public final class GarveTorSignStateListener implements Observer {
    public final int mode;
    public final CompetitionsFragment owner;

    public GarveTorSignStateListener(CompetitionsFragment compsFragment, int i) {
        this.mode = i;
        this.owner = compsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        switch (this.mode) {
            case 0:
                handleChange(bool);
                return;
            default:
                handleChange(bool);
                return;
        }
    }

    public final void handleChange(Boolean bool) {
        CompetitionsFragment compsFragment;
        switch (this.mode) {
            case 0:
                // A null value counts as false, so the login prompt shows until the value is true.
                if (bool == null || !bool.booleanValue()) {
                    CompetitionsFragment garveTorMainFragment = this.owner;
                    int i = CompetitionsFragment.defaultMode;
                    garveTorMainFragment.showLoginPrompt();
                    return;
                }
                CompetitionsFragment garveTorMainFragment2 = this.owner;
                int i2 = CompetitionsFragment.defaultMode;
                garveTorMainFragment2.showLoggedInState();
                return;
            default:
                // False or null is ignored in this mode, so the current list stays as it is.
                if (bool == null || !bool.booleanValue()) {
                    return;
                }
                // Fragment mode 2 needs a main member, whose friluftsraadUuid is set on the
                // adapter before loadCompetitions(true, false, true) is called; without one
                // nothing happens. Mode 1 rebuilds the category filter and then calls
                // loadCompetitions. Mode 3 only rebuilds the council filter, and any other mode
                // does nothing.
                if (this.owner.mode == 2) {
                    FamilyMember mainMember = FamilyDao.getInstance().getMainMember();
                    if (mainMember == null) {
                        return;
                    }
                    app.garvetor.GarvetorAdapter listAdapter = this.owner.adapter;
                    listAdapter.uuid = mainMember.friluftsraadUuid;
                    compsFragment = this.owner;
                    compsFragment.loadCompetitions(true, false, true);
                } else if (this.owner.mode == 1) {
                    this.owner.setupCategoryFilter();
                    compsFragment = this.owner;
                    compsFragment.loadCompetitions(true, false, true);
                } else if (this.owner.mode != 3) {
                    return;
                } else {
                    this.owner.setupCouncilFilter();
                    return;
                }
        }
    }
}
