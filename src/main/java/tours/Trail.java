/*
 * Represents a hiking trail for listing, built either from a local database cursor row or from a
 * metadata Record with its map Poi. Both paths fill the same fields with different rules: the
 * cursor path caches column positions in static fields shared by every instance, maps nulls to
 * empty strings, -1 or 0, and moves the end date one day later. The record path also reads
 * description and height and takes code from the Poi order. Each computes the distance in meters
 * to the user's last tracked location, or -1.0 when it cannot, and turns a non-empty image id into
 * a download URL.
 */
package tours;

import android.database.Cursor;
import android.location.Location;

import java.util.Date;

import no.soldetec.data.model.metadata.Record;

import app.callback2.TrackerModel;

import app.markers.Poi;

public final class Trail {
   // Column indices, looked up once and cached
   public static int idColumn = -1;
   public static int rowIdColumn = -1;
   public static int shapeIdColumn = -1;
   public static int latitudeColumn = -1;
   public static int longitudeColumn = -1;
   public static int imageColumn = -1;
   public static int typeColumn = -1;
   public static int gradingColumn = -1;
   public static int lengthColumn = -1;
   public static int codeColumn = -1;
   public static int pointsColumn = -1;
   public static int nameColumn = -1;
   public static int startDateColumn = -1;
   public static int endDateColumn = -1;
   public static int hikingClubColumn = -1;
   public static int geometryExtentColumn = -1;
   public final String name;
   public final double latitude;
   /**
    * Meters to the user's last tracked location at construction time, or -1.0 when unknown; it is
    * not updated later.
    */
   public final double distanceToUser;
   /**
    * Holds the cursor's "_id" in the cursor path but the record's schema id in the record path.
    */
   public final long rowId;
   public final String hikingClub;
   public final String type;
   public Long endDate;
   public final double length;
   public int points;
   public final double longitude;
   public final long shapeId;
   /**
    * Comes from the "code" column (-1 when null) in the cursor path, but from the Poi order in the
    * record path.
    */
   public final int code;
   public Long startDate;
   public final String image;
   public final String id;
   public String mediaUrl;
   public String description;
   public int heightMeters;
   public boolean hasGeometry;
   public double spareValue;

   /**
    * Each final field is assigned exactly once on every branch; because column indices are cached
    * statically, every cursor passed here is assumed to share the column layout of the first one.
    */
   public Trail(Cursor cursor) {
      this.points = 0;
      this.heightMeters = 0;
      this.mediaUrl = null;
      this.startDate = null;
      this.endDate = null;
      this.hasGeometry = false;
      if(nameColumn == -1) {
         nameColumn = cursor.getColumnIndex("navn");
      }

      if(!cursor.isNull(nameColumn)) {
         this.name = cursor.getString(nameColumn);
      } else {
         this.name = "";
      }

      if(hikingClubColumn == -1) {
         hikingClubColumn = cursor.getColumnIndex("friluftsrad");
      }

      if(!cursor.isNull(hikingClubColumn)) {
         this.hikingClub = cursor.getString(hikingClubColumn);
      } else {
         this.hikingClub = "";
      }

      if(shapeIdColumn == -1) {
         shapeIdColumn = cursor.getColumnIndex("shapeid");
      }

      if(!cursor.isNull(shapeIdColumn)) {
         this.shapeId = cursor.getLong(shapeIdColumn);
      } else {
         // -1 marks a row without a shape id; a row id of -1 below has the same meaning.
         this.shapeId = -1L;
      }

      if(rowIdColumn == -1) {
         rowIdColumn = cursor.getColumnIndex("_id");
      }

      if(!cursor.isNull(rowIdColumn)) {
         this.rowId = cursor.getLong(rowIdColumn);
      } else {
         this.rowId = -1L;
      }

      if(idColumn == -1) {
         idColumn = cursor.getColumnIndex("id");
      }

      // id, image and type are read without null checks, so they may be null.
      this.id = cursor.getString(idColumn);
      if(latitudeColumn == -1) {
         latitudeColumn = cursor.getColumnIndex("latitude");
      }

      if(!cursor.isNull(latitudeColumn)) {
         this.latitude = cursor.getDouble(latitudeColumn);
      } else {
         // A missing coordinate becomes 0.0, and distanceToUser is then -1.0.
         this.latitude = 0.0D;
      }

      if(longitudeColumn == -1) {
         longitudeColumn = cursor.getColumnIndex("longitude");
      }

      if(!cursor.isNull(longitudeColumn)) {
         this.longitude = cursor.getDouble(longitudeColumn);
      } else {
         this.longitude = 0.0D;
      }

      if(imageColumn == -1) {
         imageColumn = cursor.getColumnIndex("bilde");
      }

      this.image = cursor.getString(imageColumn);
      if(typeColumn == -1) {
         typeColumn = cursor.getColumnIndex("type");
      }

      this.type = cursor.getString(typeColumn);
      if(gradingColumn == -1) {
         gradingColumn = cursor.getColumnIndex("gradering");
      }

      cursor.getString(gradingColumn);
      if(lengthColumn == -1) {
         lengthColumn = cursor.getColumnIndex("lengde");
      }

      if(!cursor.isNull(lengthColumn)) {
         this.length = cursor.getDouble(lengthColumn);
      } else {
         this.length = 0.0D;
      }

      // A cursor that names the column "points" and one that names it "poeng" both work, but only
      // for the first cursor seen: once resolved, the cached index is reused even if a later
      // cursor uses the other name.
      if(pointsColumn == -1) {
         pointsColumn = cursor.getColumnIndex("points");
         if(pointsColumn == -1) {
            pointsColumn = cursor.getColumnIndex("poeng");
         }
      }

      if(!cursor.isNull(pointsColumn)) {
         this.points = cursor.getInt(pointsColumn);
      } else {
         this.points = 0;
      }

      if(codeColumn == -1) {
         codeColumn = cursor.getColumnIndex("code");
      }

      if(!cursor.isNull(codeColumn)) {
         this.code = cursor.getInt(codeColumn);
      } else {
         this.code = -1;
      }

      if(startDateColumn == -1) {
         startDateColumn = cursor.getColumnIndex("startdato");
      }

      if(!cursor.isNull(startDateColumn)) {
         this.startDate = Long.valueOf(cursor.getLong(startDateColumn));
      } else {
         this.startDate = null;
      }

      if(endDateColumn == -1) {
         endDateColumn = cursor.getColumnIndex("sluttdato");
      }

      if(!cursor.isNull(endDateColumn)) {
         // Stored end date plus one day (86,400,000 ms)
         this.endDate = Long.valueOf(cursor.getLong(endDateColumn) + 86400000L);
      } else {
         this.endDate = null;
      }

      if(geometryExtentColumn == -1) {
         geometryExtentColumn = cursor.getColumnIndex("geom_extent");
      }

      // hasGeometry is true only for a non-null, non-empty extent string; an empty string counts
      // as no geometry.
      String geometryExtent = cursor.getString(geometryExtentColumn);
      if(geometryExtent != null && geometryExtent.length() > 0) {
         this.hasGeometry = true;
      } else {
         this.hasGeometry = false;
      }

      Location location = new Location("GarveTorLocation");
      location.setLatitude(this.latitude);
      location.setLongitude(this.longitude);
      Location lastLocation = TrackerModel.getInstance().lastLocation;
      // Tests the raw cursor columns rather than the fields, so a stored coordinate of exactly 0.0
      // still gets a distance while a null one, defaulted to 0.0, does not.
      if(lastLocation != null && !cursor.isNull(latitudeColumn) && !cursor.isNull(longitudeColumn)) {
         this.distanceToUser = lastLocation.distanceTo(location);
      } else {
         // No known user position or trail coordinate
         this.distanceToUser = -1.0D;
      }

      // mediaUrl stays null when the image id is null or empty.
      if(this.image != null && this.image.length() > 0) {
         this.mediaUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + this.image;
      }

   }

   /**
    * Unlike the cursor path, string fields are taken as the record returns them and may be null,
    * and no day is added to the end date.
    */
   public Trail(Record record, Poi poi) {
      this.points = 0;
      this.heightMeters = 0;
      this.mediaUrl = null;
      this.startDate = null;
      this.endDate = null;
      this.hasGeometry = false;
      this.name = record.getString("navn");
      this.hikingClub = record.getString("friluftsrad");
      this.shapeId = record.getShapeId();
      this.rowId = record.getSchemaId();
      this.id = record.getString("id");
      this.latitude = poi.locationInfo.coordinate.y;
      this.longitude = poi.locationInfo.coordinate.x;
      Location location = new Location("GarveTorLocation");
      location.setLatitude(this.latitude);
      location.setLongitude(this.longitude);
      Location lastLocation = TrackerModel.getInstance().lastLocation;
      // Needs only a known user location here, since the Poi always supplies both coordinates.
      if(lastLocation != null) {
         this.distanceToUser = lastLocation.distanceTo(location);
      } else {
         // No known user position
         this.distanceToUser = -1.0D;
      }

      this.image = record.getString("bilde");
      this.type = record.getString("type");
      record.getString("gradering");
      this.description = record.getString("beskrivelse");
      String geometryExtent = record.getString("geom_extent");
      if(geometryExtent != null && geometryExtent.length() > 0) {
         this.hasGeometry = true;
      } else {
         this.hasGeometry = false;
      }

      Double lengthValue = record.getDouble("lengde");
      if(lengthValue != null) {
         this.length = lengthValue.doubleValue();
      } else {
         this.length = 0.0D;
      }

      // Prefers "points" and falls back to "poeng", then 0; intValue keeps only the low 32 bits of
      // the Long.
      Long longValue = record.getLong("points");
      if(longValue != null) {
         this.points = longValue.intValue();
      } else {
         longValue = record.getLong("poeng");
         if(longValue != null) {
            this.points = longValue.intValue();
         } else {
            this.points = 0;
         }
      }

      // Height is filled only on this path; the cursor constructor leaves it at 0.
      longValue = record.getLong("hoydemeter");
      if(longValue != null) {
         this.heightMeters = longValue.intValue();
      } else {
         this.heightMeters = 0;
      }

      // Dates stay null when the record has none, otherwise they are stored as epoch milliseconds
      // from Date.getTime.
      Date date = record.getDate("startdato");
      if(date != null) {
         this.startDate = Long.valueOf(date.getTime());
      }

      date = record.getDate("sluttdato");
      if(date != null) {
         this.endDate = Long.valueOf(date.getTime());
      }

      // code reuses the Poi order value.
      this.code = poi.order;
      if(this.image != null && this.image.length() > 0) {
         this.mediaUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + this.image;
      }

   }
}
