/*
 * Observes changes for the map activity. Mode 0 rebuilds the options menu on any change. Any other
 * mode redraws the map view, but only while the tracker collects a trail or has a current track.
 */
package app.search;

import java.util.Observable;
import java.util.Observer;

import app.callback2.TrackerModel;
import no.soldetec.ui.activities.MapActivity;

public final class MapObserver implements Observer {

   public int mode;

   public final MapActivity activity;


   public MapObserver(int mode, MapActivity activity) {
      this.mode = mode;
      this.activity = activity;
   }

   public MapObserver(MapActivity activity) {
      this(0, activity);
   }

   public MapObserver(MapActivity activity, int unused) {
      // The int argument is ignored, and this overload always selects mode 1.
      this(1, activity);
   }

   @Override
   public final void update(Observable observable, Object data) {
      switch(this.mode) {
      case 0:
         this.activity.invalidateOptionsMenu();
         break;
      default:
         TrackerModel tracker = TrackerModel.getInstance();
         if(tracker.collectTrail || tracker.currentTrack != null) {
            this.activity.mapView.postInvalidate();
         }
      }

   }
}
