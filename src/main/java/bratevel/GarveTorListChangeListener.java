/*
 * Observes a Boolean LiveData for a GarveTorVisitedFragment. Depending on the mode given at
 * construction, it either refreshes the fragment's layout visibility or reloads the family
 * nicknames into its member list and restarts the visited load. The Boolean value itself is not
 * read.
 */
package bratevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import androidx.lifecycle.Observer;

import app.storage.FamilyDao;
import app.storage.FamilyMember;

public final class GarveTorListChangeListener implements Observer {
    public final int mode;
    public final GarveTorVisitedFragment owner;

    public GarveTorListChangeListener(GarveTorVisitedFragment garveTorVisitedFragment, int i) {
        this.mode = i;
        this.owner = garveTorVisitedFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        // Both branches call handleChange, which checks the mode again.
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
        switch (this.mode) {
            case 0:
                SimpleDateFormat simpleDateFormat = GarveTorVisitedFragment.DATE_FORMAT;
                this.owner.updateLayoutVisibility();
                return;
            default:
                SimpleDateFormat simpleDateFormat2 = GarveTorVisitedFragment.DATE_FORMAT;
                GarveTorVisitedFragment garveTorVisitedFragment = this.owner;
                ArrayList<FamilyMember> members = FamilyDao.getInstance().findMembers(null);
                ArrayList nicknames = new ArrayList<>();
                // Nicknames follow the order that findMembers returns. The list is replaced and
                // the adapter notified before startVisitedLoad runs.
                for (FamilyMember member : members) {
                    nicknames.add(member.nickname);
                }
                garveTorVisitedFragment.memberNames.clear();
                garveTorVisitedFragment.memberNames.addAll(nicknames);
                garveTorVisitedFragment.memberAdapter.notifyDataSetChanged();
                garveTorVisitedFragment.startVisitedLoad();
                return;
        }
    }
}
