/*
 * Runs work for the map activity, chosen by mode. Mode 0 ends a tile download: it shows the
 * download service's status message if there is one and swaps the progress container for the
 * action button. Mode 1 shows the map services warning, and mode 2 swaps the same views and shows
 * the download complete text. Any other mode recomputes and stores the quad key of every saved
 * point.
 */
package app.search;

import android.content.ContentValues;
import android.view.View;

import java.util.ArrayList;

import app.markers.Poi;
import app.storage2.PointDao;
import tasks.InvalidateTask;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;

public final class MapActivityRunnable implements Runnable {

   public final int mode;

   public final MapActivity activity;


   public MapActivityRunnable(int mode, MapActivity activity) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         String message = TileDownloadService.getStatusMessage();
         if(message != null) {
            this.activity.messageView.setText(message);
            this.activity.messageView.setVisibility(View.VISIBLE);
         }

         this.activity.progressContainer.setVisibility(View.GONE);
         this.activity.actionButton.setVisibility(View.VISIBLE);
         break;
      }
      case 1:
         this.activity.messageView.setText(R.string.map_services_struggle_warning);
         this.activity.messageView.setVisibility(View.VISIBLE);
         break;
      case 2:
         this.activity.progressContainer.setVisibility(View.GONE);
         this.activity.actionButton.setVisibility(View.VISIBLE);
         this.activity.completeText.setText(R.string.download_complete);
         break;
      default: {
         // recompute the quad key of every stored point
         PointDao pointDao = (PointDao)ApplicationController.instance.getServiceRegistry().getProvider("points");
         // Every row of the points table is loaded, and each one is written back by its _id inside
         // one transaction.
         ArrayList points = pointDao.queryPoints("SELECT * FROM points", null);
         ApplicationController.instance.getServiceRegistry().beginDbTransaction();

         for(Poi poi : (ArrayList<Poi>)points) {
            poi.refreshLocation();
            // When the DAO has no database, the point is still refreshed but nothing is written.
            if(pointDao.database != null) {
               String where = "_id = " + poi.id;
               ContentValues values = new ContentValues();
               values.put("merkatorquadkey", poi.quadKey);
               pointDao.database.update("points", values, where, null);
            }
         }

         // The transaction is marked successful only after every point has been handled, and is
         // then ended.
         ApplicationController.instance.getServiceRegistry().markTransactionSuccessful();
         ApplicationController.instance.getServiceRegistry().endDbTransaction();
         // The RecalcPoiQuads flag is cleared only after the transaction has ended.
         ApplicationController.instance.preferences.edit().putBoolean("RecalcPoiQuads", false).commit();
         // The follow-up task is posted to the activity's UI thread.
         this.activity.runOnUiThread(new InvalidateTask(this, 25));
      }
      }

   }
}
