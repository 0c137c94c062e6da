package bratevel;

import android.view.View;
import android.widget.Toast;

import java.util.Iterator;

import app.storage.FamilyMember;
import app.bratevel.NewMemberFragment;
import no.soldetec.ApplicationController;
import util.ListUtils;

/* Click handler of FamilyMembersFragment: action 0 closes it, other actions open the new member dialog. */
public final class GarveTorCouncilClickListener implements View.OnClickListener {
    /**
     * 0 closes through dismiss(). Any other value opens the new member dialog.
     */
    public final int action;
    public final FamilyMembersFragment fragment;

    public GarveTorCouncilClickListener(FamilyMembersFragment familyMembersFragment, int i) {
        this.action = i;
        this.fragment = familyMembersFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.fragment.continueWithSelection();
                return;
            }
            default: {
                FamilyMember selectedMember;
                // Takes the first member whose selected flag is set, and ignores any later
                // selected members.
                Iterator it = this.fragment.members.iterator();
                // Find the first selected member
                do {
                    if (!it.hasNext()) {
                        selectedMember = null;
                        break;
                    }
                    selectedMember = (FamilyMember) it.next();
                } while (!selectedMember.mainMember);
                if (selectedMember != null) {
                    // The uuid is passed on as it is, even when null.
                    String friluftsraadUuid = selectedMember.friluftsraadUuid;
                    NewMemberFragment newMemberFragment = new NewMemberFragment();
                    newMemberFragment.listener = this.fragment;
                    newMemberFragment.friluftsraadUuid = friluftsraadUuid;
                    // The dialog reports back to this fragment and is shown under the tag
                    // "GarvetorNewMemberDialog".
                    newMemberFragment.show(this.fragment.requireActivity().getSupportFragmentManager(), "GarvetorNewMemberDialog");
                } else {
                    // With no selected member only a toast appears, and no dialog opens.
                    ListUtils.showToast(ApplicationController.instance, "Could not find selected friluftsraad uuid. PLease contact support@helpdesk.example", Toast.LENGTH_LONG);
                }
                return;
            }
        }
    }
}
