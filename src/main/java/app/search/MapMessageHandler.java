/*
 * Handles messages sent to the map activity. A what of 3 shows obj as a text dialog, and 4 sets
 * the ProgressDialog in obj to the progress in arg1. A what of 6 calls onDownloadFinished only
 * when arg1 equals the activity's pending request id. Other codes do nothing here, exceptions are
 * printed, and the base handler runs in every case.
 */
package app.search;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import app.dravetra.GeoFileUtils;
import no.soldetec.ui.activities.MapActivity;

public final class MapMessageHandler extends Handler {

   public final MapActivity activity;


   public MapMessageHandler(MapActivity activity) {
      this.activity = activity;
   }

   @Override
   public final synchronized void handleMessage(Message message) {
      try {
         int what = message.what;
         if(what == 3) {
            GeoFileUtils.showTextDialog(this.activity, (String)message.obj);
         } else if(what == 4) {
            int progress = message.arg1;
            ((ProgressDialog)message.obj).setProgress(progress);
         } else if(what == 6) {
            int requestId = message.arg1;
            MapActivity activity = this.activity;
            // A finish message for another request is ignored, so arg1 2 while request 3 is
            // pending does nothing.
            if(requestId == activity.pendingRequestId) {
               activity.onDownloadFinished();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.handleMessage(message);
   }
}
