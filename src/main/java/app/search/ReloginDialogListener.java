/*
 * Finishes the login activity with result code 2 when the offline relogin dialog reports a
 * selection. The dialog is dismissed first, and the reported action is not checked.
 */
package app.search;

import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;

public final class ReloginDialogListener implements SelectionCallback {

   public final LoginTask owner;


   public ReloginDialogListener(LoginTask owner) {
      this.owner = owner;
   }

   @Override
   public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction result) {
      LoginTask owner = this.owner;
      owner.activity.setResult(2);
      dialog.dismiss();
      owner.activity.finish();
   }
}
