/*
 * Refreshes the map activity's layers each time the fragment back stack changes, such as when a
 * fragment is pushed or popped.
 */
package app.search;

import androidx.fragment.app.FragmentManager;

import no.soldetec.ui.activities.MapActivity;

public final class MapFragmentListener implements FragmentManager.OnBackStackChangedListener {

   public final MapActivity activity;


   public MapFragmentListener(MapActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onBackStackChanged() {
      int requestCode = MapActivity.requestCode;
      this.activity.refreshMapLayers();
   }
}
