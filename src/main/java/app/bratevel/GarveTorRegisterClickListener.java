/*
 * Handles the two buttons of NewMemberFragment. Code 0 dismisses the fragment. Any other code
 * reads the nickname and year-of-birth fields, shows a toast if either is empty, and otherwise
 * starts an AddFamilyMemberTask with the fragment's friluftsraadUuid, reporting back to the
 * fragment as its callback.
 */
package app.bratevel;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.storage.GarveTorCredentialsDao;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import garvetor.AddFamilyMemberTask;

public final class GarveTorRegisterClickListener implements View.OnClickListener {

    public final int action;
    public final NewMemberFragment dialog;

    public GarveTorRegisterClickListener(NewMemberFragment newMemberFragment, int action) {
        this.action = action;
        this.dialog = newMemberFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        NewMemberFragment dialog = this.dialog;
        // Case order does not matter in a switch, so every code except 0 takes this submit path.
        switch (action) {
            default:
                String nickName = dialog.nicknameField.getText().toString();
                String birthYear = dialog.yearOfBirthField.getText().toString();
                GarveTorCredentialsDao.getInstance().loadCredentials();
                // The nickname is checked first, so if both fields are empty only the nickname
                // toast appears.
                if (TextUtils.isEmpty(nickName)) {
                    StringUtils.showToast(ApplicationController.instance, R.string.garvetor_empty_nickname, Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(birthYear)) {
                    StringUtils.showToast(ApplicationController.instance, R.string.garvetor_empty_year_of_birth, Toast.LENGTH_SHORT);
                } else {
                    String friluftsraadId = dialog.friluftsraadUuid;
                    AddFamilyMemberTask addFamilyMemberTask = new AddFamilyMemberTask();
                    addFamilyMemberTask.errorMessage = null;
                    addFamilyMemberTask.nickName = nickName;
                    addFamilyMemberTask.yearOfBirth = birthYear;
                    addFamilyMemberTask.friluftsraadUuid = friluftsraadId;
                    addFamilyMemberTask.callback = dialog;
                    // Runs asynchronously with no parameters; all input travels in the task's
                    // fields, and its result goes to the fragment set as callback.
                    addFamilyMemberTask.execute(new Void[0]);
                }
                break;
            case 0:
                dialog.dismiss();
                break;
        }
    }
}
