/*
 * Holds a reference to a map activity and has no behavior of its own.
 */
package app.search;

import no.soldetec.ui.activities.MapActivity;

public final class MapActivityHolder {

   public final MapActivity activity;


   public MapActivityHolder(MapActivity activity) {
      this.activity = activity;
   }
}
