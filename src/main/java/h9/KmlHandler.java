/*
 * Builds one Track from a KML document through SAX callbacks. startDocument creates the track and
 * loads three codelist entry lists, and startElement clears the text buffer and opens a Placemark
 * (Poi) or LineString (Segment). characters collects text, and endElement acts on it by tag name.
 * Coordinates fill the open segment or placemark, folder names set the track label and sort order,
 * and placemarks with a position are queued on the track. The boolean flags record which element
 * is open, and they decide what the text of a closing coordinates or name tag belongs to.
 */
package h9;

import android.util.Log;

import app.track.Segment;
import app.track.Track;
import app.track.BaseTrack;
import app.track.TrackWaypoint;
import app.map.GeoPoint;
import app.markers.Poi;

import java.util.ArrayList;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class KmlHandler extends DefaultHandler {
   /**
    * Track for the current document; startDocument replaces it, so it is only valid after parsing
    * has begun.
    */
   public Track result;
   public Segment currentLine;
   public Poi currentPlacemark;
   public boolean inFolder = false;
   public boolean inLineString = false;
   public boolean inPlacemark = false;
   public boolean inPoint = false;
   /**
    * Text since the most recent start tag, so at an end tag it holds only the innermost element's
    * content.
    */
   public final StringBuffer text;
   /**
    * Set to 30000 in the constructor and copied into the order field of every new placemark.
    */
   public final Integer defaultAltitude;
   /**
    * Given to each new Poi, and it picks the route, area or track branch when a folder name
    * closes.
    */
   public String category = null;
   public String iconStyle = null;
   public ArrayList routeEntries;
   public ArrayList trackEntries;
   public ArrayList areaEntries;
   public final ArrayList names;
   /**
    * Most recent folder name, used as the label of placemarks that start after it.
    */
   public String lastName;


   @Override
   public final void characters(char[] ch, int start, int length) {
      // SAX may deliver one text node in several chunks, so they are appended rather than
      // assigned.
      String str = new String(ch, start, length);
      this.text.append(str);
   }

   @Override
   public final void endDocument() {
   }

   @Override
   public final void endElement(String uri, String localName, String qName) {
      if (!localName.equals("kml")) {
         if (localName.equals("Folder")) {
            this.inFolder = false;
         } else if (localName.equals("Placemark")) {
            // Closes the placemark: its icon comes from the last styleUrl seen, and the style is
            // reset so it cannot leak into the next placemark.
            Poi placemark = this.currentPlacemark;
            placemark.iconName =  this.iconStyle;
            this.inPlacemark = false;
            this.iconStyle = null;
            // Only placemarks that received a position from a Point's coordinates are queued; any
            // others are dropped.
            if (this.currentPlacemark.locationInfo != null) {
               this.result.pendingPoints.add(this.currentPlacemark);
            }
         } else if (localName.equals("LineString")) {
            this.inLineString = false;
         } else {
            boolean isCoordinates = localName.equals("coordinates");
            int textLength = this.text.length();
            if (isCoordinates) {
               if (textLength > 0 && this.inLineString) {
                  String cc = this.text.toString();
                  // Tuples are separated by line breaks or runs of spaces. An empty token, such as
                  // one produced by leading whitespace, splits into one part and is logged.
                  String[] coords = cc.split("[\\r\\n]+| +");

                  for(int i = 0; i < coords.length; i++) {
                     String[] split = coords[i].split(",");
                     Segment line;
                     // KML gives longitude first. For example, "10.5,59.9,100" yields latitude
                     // 59.9, longitude 10.5 and altitude 100.
                     if (split.length == 3) {
                        double lat = Double.parseDouble(split[1]);
                        double lon = Double.parseDouble(split[0]);
                        double alt = Double.parseDouble(split[2]);
                        TrackWaypoint point = new TrackWaypoint();
                        point.position = new GeoPoint(lat,  lon, alt);
                        line = this.currentLine;
                        line.points.add(point);
                     } else if (split.length == 2) {
                        double latitude = Double.parseDouble(split[1]);
                        double longitude = Double.parseDouble(split[0]);
                        TrackWaypoint point = new TrackWaypoint();
                        point.position = new GeoPoint(latitude, longitude);
                        line = this.currentLine;
                        line.points.add(point);
                     } else {
                        Log.e("KmlHandler", "Could not load linestring coordinate: " + coords[i]);
                     }
                  }

                  // The segment is added when its coordinates close, and only if at least one
                  // tuple parsed.
                  if (this.currentLine.points.size() > 0) {
                     this.result.segments.add(this.currentLine);
                  }
               } else if (textLength > 0 && this.inPoint) {
                  // A point takes a single "lon,lat[,alt]" tuple. Fewer than two parts is logged
                  // and leaves the placemark without a position.
                  String[] coords = this.text.toString().split(",");
                  if (coords.length > 1) {
                     double latitude = Double.parseDouble(coords[1]);
                     double longitude = Double.parseDouble(coords[0]);
                     double altitude = 0.0D;
                     if (coords.length == 3) {
                        altitude = Double.parseDouble(coords[2]);
                     }

                     Poi placemark = this.currentPlacemark;
                     placemark.locationInfo = new GeoPoint(latitude,  longitude, altitude);
                  } else {
                     Log.e("KmlHandler", "Illegal coordinate: " + this.text.toString());
                  }
               }
            } else if (localName.equals("Point")) {
               this.inPoint = false;
            } else if (localName.equals("name")) {
               // Inside a placemark the name goes to the Poi and also overwrites the track name,
               // so the last placemark's name wins.
               if (this.inPlacemark) {
                  Poi poi = this.currentPlacemark;
                  poi.name = this.text.toString();
                  Track localt = this.result;
                  localt.name = this.text.toString();
               } else if (this.inFolder) {
                  this.lastName = this.text.toString();
                  String name = this.text.toString();
                  this.names.add(name);
                  if (this.inPlacemark) {
                     return;
                  }
                  BaseTrack track;
                  String category = this.category;
                  ArrayList entries;
                  // Defaults by category: route_form gives sort order 70000, area_form gives
                  // 100000 with even-odd fill and merged segments, and anything else (including
                  // null) is labelled "track_form" with 80000.
                  if (category != null && category.equals("route_form")) {
                     track = this.result;
                     track.label = category;
                     track.setSortOrder(70000);

                     entries = this.routeEntries;
                  } else {
                      if (category != null && category.equals("area_form")) {
                        track = this.result;
                        track.label = category;
                        track.setSortOrder(100000);
                        result.setEvenOddFill();
                        result.mergeSegments();

                        entries = areaEntries;
                      } else {
                        track = this.result;
                        track.label = "track_form";
                        track.setSortOrder(80000);

                        entries = trackEntries;
                      }
                  }

                  // Looks for the first codelist entry whose title equals the folder name and
                  // replaces the default sort order with its code. If nothing matches, the
                  // category default stays.
                  Iterator iterator = entries.iterator();

                  CodelistEntry entry;
                  do {
                     if (!iterator.hasNext()) {
                        return;
                     }

                     Object next = iterator.next();
                     entry = (CodelistEntry)next;
                  } while(!entry.getTitle().equals(name));

                  Track current = this.result;
                  int code = entry.getCode();
                  current.setSortOrder(code);
               }
            } else if (localName.equals("styleUrl")) {
               String style = this.text.toString();
               // Takes the third dash-separated piece. For example, "#icon-1899-ABC" gives "#ABC".
               // A style with "#icon" but fewer than three pieces throws
               // ArrayIndexOutOfBoundsException.
               if (style.contains("#icon")) {
                  String iconId = style.split("-")[2];
                  this.iconStyle = "#" + iconId;
               }
            } else if (localName.equals("description")) {
               if (this.inPlacemark) {
                 Poi poi = this.currentPlacemark;
                 // Trims the description and strips literal "<br/>" tags.
                 poi.notes = this.text.toString().trim().replace("<br/>", "");
               }
            }
         }
      }
   }

   @Override
   public final void startDocument() {
      // Creates a fresh track and reloads the route, track and area codelists from the
      // application's service registry for each parse.
      this.result = new Track();
      this.routeEntries = ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_route");
      this.trackEntries = ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_track");
      this.areaEntries = ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_area");
   }

   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) {
      // Clearing here is what limits text to the current element. Without it, text from earlier
      // siblings would be mixed into the coordinates and names.
      this.text.setLength(0);
      if (!localName.equals("kml")) {
         if (localName.equals("Folder")) {
            this.inFolder = true;
         } else if (localName.equals("Placemark")) {
            this.inPlacemark = true;
            Poi placemark = new Poi(null, this.category);
            this.currentPlacemark = placemark;
            placemark.order =  this.defaultAltitude;
            placemark.label =  this.lastName;
         } else if (localName.equals("LineString")) {
            this.inLineString = true;
            // Each LineString gets its own segment, which its closing coordinates tag adds to the
            // track.
            this.currentLine = new Segment(1);
         } else if (!localName.equals("coordinates")) {
            if (localName.equals("Point")) {
               this.inPoint = true;
            } else if (!localName.equals("name")) {
               localName.equals("description");
            }
         }
      }
   }

   /**
    * The category is kept for every placemark and for choosing the folder's sort order.
    */
   public KmlHandler(String category) {
       super();
      this.category = category;
      this.defaultAltitude = 30000;
      this.text = new StringBuffer();
      this.names = new ArrayList();
   }
}
