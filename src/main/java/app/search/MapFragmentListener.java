package app.search;

import androidx.fragment.app.n0_2;

import no.soldetec.ui.activities.MapActivity;

/**
 * Refreshes the map layers when this fragment callback fires.
 */
public final class MapFragmentListener implements n0_2 {

   public final MapActivity activity;


   public MapFragmentListener(MapActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void g() {
      int requestCode = MapActivity.requestCode;
      this.activity.refreshMapLayers();
   }
}
