/*
 * Computes the offset of position from a tile: the first call projects position to pixels with
 * toPixels and caches the result in origin, then each call divides that by mapZoom, truncates, and
 * subtracts tilePosition. offset must already exist.
 */
package app.callback2;

import app.geometry.Coordinate;
import app.map.GeoPoint;
import projection.Projection;

public final class TileOffset {
   public GeoPoint position;
   public Coordinate origin;
   public Coordinate offset;
   public long lastUpdated;
   
   public final void updateOffset(Projection mapRepository, double mapZoom, Coordinate tilePosition) {
      if (origin == null) {
         Coordinate created = origin = new Coordinate();
         mapRepository.toPixels(position, 19, created);
      }
      
      Coordinate offset = this.offset;
      Coordinate origin = this.origin;
      offset.x = (int)(origin.x / mapZoom) - tilePosition.x;
      offset.y = (int)(origin.y / mapZoom) - tilePosition.y;
      offset.z = 0.0;
   }
}
