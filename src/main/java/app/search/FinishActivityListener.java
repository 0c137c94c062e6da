/*
 * Closes the map activity when its dialog reports a selection; neither the dialog nor the reported
 * action is inspected.
 */
package app.search;

import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;
import no.soldetec.ui.activities.MapActivity;

public final class FinishActivityListener implements SelectionCallback {

   public final MapActivity activity;


   public FinishActivityListener(MapActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction result) {
      this.activity.finish();
   }
}
