/*
 * Handles a click with the behaviour picked by the action code given at construction: 0 leaves the
 * competition screen, 1 opens the sign-on dialog and every other value opens the sign-off dialog.
 * Both dialogs receive the competition id and the preselected nick under the same argument keys,
 * and both are shown on the host activity's fragment manager.
 */
package bratevel;

import android.os.Bundle;
import android.view.View;

import app.bratevel.CompetitionSignOffDialog;
import app.bratevel.SignOnDialog;
import no.soldetec.ui.activities.MapActivity;

public final class GarvetorClickListener implements View.OnClickListener {
    public final GarveTorCompetitionFragment owner;
    public final int action;
    public GarvetorClickListener(GarveTorCompetitionFragment garveTorDialog, int action) {
        this.action = action;
        this.owner = garveTorDialog;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
        case 0:
            // Inside MapActivity the fragment back stack is popped. Any other host activity is
            // finished.
            if (owner.getActivity() instanceof MapActivity) {
                owner.getActivity().getSupportFragmentManager().popBackStack();
            } else {
                owner.getActivity().finish();
            }
            break;

        case 1:
            Long competitionId = owner.competition.id;
            String nick = owner.preselectedNick;
            SignOnDialog signOnDialog = new SignOnDialog();
            Bundle args = new Bundle();
            // putLong takes a primitive, so owner.competition.id must not be null here or unboxing
            // throws.
            args.putLong("competitionId", competitionId);
            args.putString("preselectedNick", nick);
            signOnDialog.setArguments(args);
            signOnDialog.show(owner.requireActivity().getSupportFragmentManager(), "GarvetorSignOnDialog");
            break;

        // Reuses the locals declared in case 1, since the whole switch shares one scope; this
        // branch covers action 2 and any other code.
        default:
            competitionId = owner.competition.id;
            nick = owner.preselectedNick;
            CompetitionSignOffDialog signOffDialog = new CompetitionSignOffDialog();
            args = new Bundle();
            args.putLong("competitionId", competitionId);
            args.putString("preselectedNick", nick);
            signOffDialog.setArguments(args);
            signOffDialog.show(owner.requireActivity().getSupportFragmentManager(), "GarvetorSignOffDialog");
            break;
        }
    }

}
