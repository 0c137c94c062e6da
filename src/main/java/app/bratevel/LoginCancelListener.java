/*
 * Dialog selection callback that dismisses the LoginEmailDialog of the LoginTask it was built
 * with, whichever button or item triggers it.
 */
package app.bratevel;

import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;

public final class LoginCancelListener implements SelectionCallback {
    public final LoginTask owner;

    public LoginCancelListener(LoginTask loginTask) {
        this.owner = loginTask;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper alertDialogHelper, DialogAction item) {
        owner.dialog.dismiss();
    }
}
