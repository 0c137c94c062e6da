/*
 * Pairs a registered visit with media details of its trail: the Record supplies the shape and
 * schema ids, the "bilde" image id and the "geom_extent" text, which set imageUrl and hasGeometry.
 */
package tours;

import android.location.Location;

import app.storage.RegisteredVisited;

import app.markers.Poi;

import no.soldetec.data.model.metadata.Record;

public final class TrailMedia {
   public final RegisteredVisited source;
   public final long shapeId;
   public final long schemaId;
   public String imageUrl;
   public boolean hasGeometry;

   public TrailMedia(Record record, Poi poi, RegisteredVisited registeredVisited) {
      this.imageUrl = null;
      this.hasGeometry = false;
      this.source = registeredVisited;
      this.shapeId = record.getShapeId();
      this.schemaId = record.getSchemaId();
      record.getExternalId();
      double latitude = poi.locationInfo.coordinate.y;
      double longitude = poi.locationInfo.coordinate.x;
      Location location = new Location("GarveTorLocation");
      location.setLatitude(latitude);
      location.setLongitude(longitude);
      String image = record.getString("bilde");
      String geometryExtent = record.getString("geom_extent");
      // hasGeometry is true only when the extent text is non-null and non-empty.
      if(geometryExtent != null && geometryExtent.length() > 0) {
         this.hasGeometry = true;
      } else {
         this.hasGeometry = false;
      }

      // imageUrl stays null for a missing or empty image id, so callers must check it before
      // loading.
      if(image != null && image.length() > 0) {
         this.imageUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + image;
      }

   }
}
