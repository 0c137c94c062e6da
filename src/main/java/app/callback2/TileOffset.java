package app.callback2;

import geometry.PixelPoint;
import maplayers.GeoPoint;
import projection.Projection;

public final class TileOffset {
   public GeoPoint position;
   public PixelPoint origin;
   public PixelPoint offset;
   public long lastUpdated;
   
   /**
    * The offset field must be non-null before this call. Example: origin.x 8000, mapZoom 4 and
    * tilePosition.x 1900 give offset.x 100.
    */
   public final void updateOffset(Projection mapRepository, double mapZoom, PixelPoint tilePosition) {
      if (origin == null) {
         // Computed once at zoom 19 and cached. Later changes to position have no effect unless
         // origin is reset to null.
         PixelPoint created = origin = new PixelPoint();
         mapRepository.toPixels(position, 19, created);
      }
      
      PixelPoint offset = this.offset;
      PixelPoint origin = this.origin;
      offset.x = (int)(origin.x / mapZoom) - tilePosition.x;
      offset.y = (int)(origin.y / mapZoom) - tilePosition.y;
      offset.z = 0.0;
   }
}
