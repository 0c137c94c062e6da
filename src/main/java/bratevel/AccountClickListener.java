/*
 * Handles every tap on the GarveTor account screen with one listener class. Its fixed action code,
 * chosen by GarveTorAccountFragment when it wires each button, picks one branch of onClick. A
 * branch either shows a confirmation dialog whose positive callback does the work, opens an
 * external browser, shows a dialog fragment, navigates back through the fragment, or opens another
 * screen as a panel through AppUtil.openFragmentInPanel. The listener holds no state besides its
 * code and the owning fragment, and the fragment must be attached when a tap arrives because
 * requireActivity throws otherwise.
 */
package bratevel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.bratevel.ChangePasswordDialog;
import app.bratevel.DeleteAccountDialog;
import app.dravetra.AppUtil;
import app.selection.AlertDialogBuilder;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorFamilyMembersActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLogInActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorProfileActivity;

public final class AccountClickListener implements View.OnClickListener {
    /**
     * Set once per button in GarveTorAccountFragment.onCreateView: 0 deactivate, 1 toolbar back, 2
     * privacy, 3 register, 4 log in, 5 log out, 6 edit profile, 7 change password, 8 delete
     * account, 9 family members.
     */
    public final int action;
    public final GarveTorAccountFragment fragment;

    public AccountClickListener(GarveTorAccountFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Passed unchanged to each openFragmentInPanel call below.
        Integer requestCode = 0;
        switch (this.action) {
            case 0:
                AlertDialogBuilder deactivateDialog = new AlertDialogBuilder(this.fragment.getContext());
                deactivateDialog.setTitle(R.string.confirm_deactivate);
                deactivateDialog.setContent(R.string.garvetor_deactivate_warning);
                deactivateDialog.setPositiveText(R.string.deactivate);
                deactivateDialog.setNegativeText(R.string.cancel);
                deactivateDialog.setButtonColor(ApplicationController.instance.getResources().getColor(R.color.black));
                // Nothing is deactivated here; the positive button hands control to this callback
                // object, which is built with this listener and 13.
                deactivateDialog.positiveCallback = new com.google.android.material.bottomappbar.b_2(this, 13);
                deactivateDialog.show();
                break;
            case 1:
                int constantValue = GarveTorAccountFragment.constant;
                this.fragment.navigateBack();
                break;
            case 2:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://www.organisation.example/consent"));
                this.fragment.startActivity(intent);
                break;
            case 3:
                // Register builds the same intent and opens the same panel as edit profile in case
                // 6.
                Intent intent2 = new Intent(this.fragment.getActivity(), GarveTorProfileActivity.class);
                AppUtil.openFragmentInPanel(this.fragment.requireActivity(), GarvetorProfileFragment.class, intent2, requestCode, false);
                break;
            case 4:
                Intent intent3 = new Intent(this.fragment.getActivity(), GarveTorLogInActivity.class);
                AppUtil.openFragmentInPanel(this.fragment.requireActivity(), GarveTorLoginFragment.class, intent3, requestCode, false);
                break;
            case 5:
                // Unlike the deactivate dialog, this one has no title and keeps the default button
                // colour; the logout itself happens only in the positive callback.
                AlertDialogBuilder logoutDialog = new AlertDialogBuilder(this.fragment.getContext());
                logoutDialog.setContent(R.string.garvetor_log_out_warning);
                logoutDialog.setPositiveText(R.string.logout);
                logoutDialog.setNegativeText(R.string.cancel);
                logoutDialog.positiveCallback = new com.google.android.material.internal.OwnerDialogCallback(this, 6);
                logoutDialog.show();
                break;
            case 6:
                Intent intent4 = new Intent(this.fragment.getActivity(), GarveTorProfileActivity.class);
                AppUtil.openFragmentInPanel(this.fragment.requireActivity(), GarvetorProfileFragment.class, intent4, requestCode, false);
                break;
            case 7:
                // The tag identifies the dialog in the activity's fragment manager.
                new ChangePasswordDialog().show(this.fragment.requireActivity().getSupportFragmentManager(), "GarvetorChangePasswordDlg");
                break;
            case 8:
                new DeleteAccountDialog().show(this.fragment.requireActivity().getSupportFragmentManager(), "GarvetorDeleteAccountDlg");
                break;
            // Reached by code 9 and by any code not listed above.
            default:
                Intent intent5 = new Intent(this.fragment.getActivity(), GarveTorFamilyMembersActivity.class);
                AppUtil.openFragmentInPanel(this.fragment.requireActivity(), FamilyMembersFragment.class, intent5, requestCode, false);
                break;
        }
    }
}
