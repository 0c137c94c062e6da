/*
 * Holds one tour point built from a metadata Record and its map Poi: text fields come from the
 * record by key, the position comes from the Poi coordinate, and the straight-line distance to the
 * user's last tracked location is computed once at construction. The no-argument constructor
 * leaves every field at its Java default.
 */
package tours;

import android.location.Location;

import no.soldetec.data.model.metadata.Record;

import app.callback2.TrackerModel;

import app.markers.Poi;

public final class TourItem {
   public static int titleColumn = -1;
   public static int latitudeColumn = -1;
   public static int longitudeColumn = -1;
   public static int mediaColumn = -1;
   public static int typeColumn = -1;
   public static int distanceColumn = -1;
   public static int codeColumn = -1;


   public String title;
   public long id;
   public double latitude;
   public double longitude;
   public String type;
   public String description;
   public double spareValue;
   public String time;
   public double distance;
   public int zone;
   public double distanceToUser;
   public String season;
   public String mediaUrl;
   public String media;
   public long shapeId;
   public long schemaId;
   public static int shapeIdColumn = -1;
   public static int schemaIdColumn = -1;
   public static int idColumn = -1;

   public TourItem() {
   }

   public TourItem(Record record, Poi poi) {
      // time and season are overwritten below by the record's values, which may be null, so these
      // empty strings do not survive.
      this.time = "";
      this.season = "";
      this.mediaUrl = null;
      this.title = record.getString("title");
      this.shapeId = record.getShapeId();
      this.schemaId = record.getSchemaId();
      // Long.parseLong throws NumberFormatException when the record's id is null or not a whole
      // number, so such records cannot be built.
      this.id = Long.parseLong(record.getString("id"));
      // The Poi coordinate stores latitude in y and longitude in x.
      this.latitude = poi.locationInfo.coordinate.y;
      this.longitude = poi.locationInfo.coordinate.x;
      this.media = record.getString("media");
      this.type = record.getString("type");
      this.description = record.getString("description");
      this.season = record.getString("season");
      this.time = record.getString("time");
      // A missing distance becomes 0.0, indistinguishable from a stored zero.
      Double distanceValue = record.getDouble("distance");
      if(distanceValue != null) {
         this.distance = distanceValue.doubleValue();
      } else {
         this.distance = 0.0D;
      }

      Location location = new Location("BriviMexLocation");
      location.setLatitude(this.latitude);
      location.setLongitude(this.longitude);
      Location lastLocation = TrackerModel.getInstance().lastLocation;
      if(lastLocation != null) {
         // distanceTo returns meters as a float, widened to double; -1.0 below marks the unknown
         // case.
         this.distanceToUser = lastLocation.distanceTo(location);
      } else {
         // No known user position
         this.distanceToUser = -1.0D;
      }

      this.zone = poi.order;
      // mediaUrl stays null for a null or empty media id.
      if(this.media != null && this.media.length() > 0) {
         this.mediaUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + this.media;
      }

   }
}
