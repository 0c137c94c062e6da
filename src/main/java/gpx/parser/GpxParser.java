/*
 * SAX handler that turns a GPX document into tracks, routes and waypoints. startElement clears a
 * shared text buffer and opens the current waypoint, route or point, using its lat and lon
 * attributes. characters collects text, and endElement reads that text into the open object. When
 * a wpt, rte or trk closes, endElement calls applyCategory to pick its form label and sort order,
 * then stores it. startDocument must run first, since it loads the category lists and codelist
 * that applyCategory searches; afterwards collectAll, getTracks, getRoutes and getWaypoints hand
 * out the results.
 */
package gpx.parser;

import android.util.Log;

import app.map.GeoPoint;
import app.markers.Poi;
import app.support.MultiPurposeHelper;
import app.track.MultiLineFeature;
import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackWaypoint;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.format.ISODateTimeFormat;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads waypoints, routes and tracks from a GPX document.
 */

public final class GpxParser extends DefaultHandler {

  /**
   * When set, formType overrides the detected kind in applyCategory: route_form, track_form or
   * area_form force that label and order for both rte and trk.
   */
  public final String formType;
  /**
   * Set when a trkpt arrives with no trkseg since its trk opened, so the trk end tag must store
   * that segment itself.
   */
  public boolean implicitTrack = false;

  public GpxParser() {
    formType = null;
  }

  public GpxParser(String formType) {
    this.formType = formType;
  }

  public final ArrayList tracks = new ArrayList();
  public final ArrayList routes = new ArrayList();
  public ArrayList waypoints;

  /**
   * Shared by rte and trk handling and replaced when the next rte or trk starts.
   */
  public MultiLineFeature currentRoute;
  public Segment currentSegment;
  public Poi currentWaypoint;
  public TrackWaypoint currentPoint;

  public boolean inGpx = false;
  public boolean inWaypoint = false;
  public boolean inRoute = false;
  public boolean inRoutePoint = false;
  public boolean inTrack = false;
  public boolean inTrackPoint = false;
  /**
   * Turns true after the first number that fails to parse with a dot, and stays true until
   * startDocument resets it.
   */
  public boolean commaDecimal = false;

  /**
   * Emptied at every start tag, so at an end tag it holds only the text since the latest start
   * tag, which is the whole text of a leaf element.
   */
  public final StringBuffer textBuffer = new StringBuffer();

  public ArrayList poiForms;
  public ArrayList routeForms;
  public ArrayList trackForms;
  public ArrayList areaForms;
  /**
   * Set when a type element closes and reset when a wpt, rte or trk starts, so the applyCategory
   * call at that element's end sees its own type.
   */
  public String currentType = null;
  public Codelist codelist;

  /**
   * Prefers the top-level waypoints when there are any; otherwise returns the pending points of
   * the most recently started route or track, or null if neither exists.
   */
  public ArrayList getWaypoints() {
    ArrayList pendingPoints = null;
    if (waypoints != null && waypoints.size() > 0) {
      pendingPoints = waypoints;
    } else if (currentRoute != null) {
      pendingPoints = currentRoute.pendingPoints;
    }

    return pendingPoints;
  }

  /**
   * Must run while the closing element's flags are still set, because inTrack and inRoute choose
   * between the line branch and the waypoint branch.
   */
  public void applyCategory() {

    if (!inGpx) {
      return;
    }
    // Default orders are route 70000, track 80000, point 90000 and area 100000; a matching
    // category entry then replaces the default.
    if (inTrack || inRoute) {
      ArrayList titleForms;

      // inTrack is tested first, so a trk is a track unless formType says route_form or area_form.
      if (inTrack) {
        if (formType != null && formType.equals("route_form")) {
          titleForms = routeForms;
          currentRoute.label = formType;
          currentRoute.setSortOrder(70000);
        } else if ((formType != null) && (formType.equals("area_form"))) {
          titleForms = areaForms;
          currentRoute.label = formType;
          currentRoute.setSortOrder(100000);
          currentRoute.setEvenOddFill();
          currentRoute.mergeSegments();
        } else {
          titleForms = trackForms;
          currentRoute.label = "track_form";
          currentRoute.setSortOrder(80000);
        }
      } else {
        // So the current type has not been explicitly set, must find it.
        if (formType != null && formType.equals("track_form")) {
          titleForms = trackForms;
          currentRoute.label = formType;
          currentRoute.setSortOrder(80000);
        } else if (formType != null && formType.equals("area_form")) {
          titleForms = areaForms;
          currentRoute.label = formType;
          currentRoute.setSortOrder(100000);
          currentRoute.setEvenOddFill();
          currentRoute.mergeSegments();
        } else if (formType != null && formType.equals("route_form")) {
          titleForms = routeForms;
          currentRoute.label = formType;
          currentRoute.setSortOrder(70000);
        } else if (currentRoute.evenOdd
            && MultiPurposeHelper.getSharedInstance().isSupported(6)) {
          // Reached for an rte with no formType whose even-odd fill is already set, which
          // endElement does for a closed route, and only when isSupported(6) holds.
          titleForms = areaForms;
          currentRoute.label = "area_form";
          currentRoute.setSortOrder(100000);
          currentRoute.mergeSegments();
        } else {
          titleForms = routeForms;
          currentRoute.label = "route_form";
          currentRoute.setSortOrder(70000);
        }
      }
      // The first entry whose title matches the type decides the order.
      for (Object routeForm : titleForms) {
        CodelistEntry t = (CodelistEntry) routeForm;
        String title = t.getTitle();
        // title.equals is called on the entry, so a null currentType never matches and the default
        // order stays.
        if (title.equals(currentType)) {
          currentRoute.setSortOrder(t.getCode());
          break;
        }
      }
    } else {
      if (currentType == null || currentType.isEmpty()) {
        // No type given, use the default point order.
        currentWaypoint.order = 90000;
      } else {
        // The type has been explicitly set, so now we must find this and set the order.
        String type = currentType;
        @SuppressWarnings("unchecked") Iterator iter = poiForms.iterator();
        CodelistEntry t = null;
        while (iter.hasNext()) {
          t = (CodelistEntry) iter.next();
          String title = t.getTitle();
          if (title.equals(type)) {
            break;
          }
          // Resetting t after each miss leaves it non-null only when the loop broke on a match.
          t = null;
        }
        if (t != null) {
          currentWaypoint.order = t.getCode();
        } else {
          // With no matching POI form, the type is looked up as an external value in the
          // PoiCategory codelist; a type with no code there gets 90000.
          Integer code = codelist.getCodeFromExternalValue(currentType);
          if (code != null) {
            currentWaypoint.order = code;
          } else {
            currentWaypoint.order = 90000;
          }
        }
      }
    }
  }

  /**
   * Example: "59,91" throws NumberFormatException, so commaDecimal turns on and the retry parses
   * 59.91; later values have commas replaced before the first try. A value that still fails after
   * the replace throws out of the handler.
   */
  public double parseDouble(String s) {
    try {
      if (commaDecimal) {
        s = s.replace(',', '.');
      }
      return Double.parseDouble(s);
    } catch (final NumberFormatException e) {
      commaDecimal = true;
      s = s.replace(',', '.');
      return Double.parseDouble(s);
    }
  }

  /**
   * SAX may split one text node across several calls, so chunks are appended and only read at the
   * end tag.
   */
  @Override
  public void characters(char[] characters, int i, int i2) {
    String s = new String(characters, i, i2);
    textBuffer.append(s);

  }

  @Override
  public void endDocument() {
  }

  @Override
  public void endElement(String namespace, String localName, String qName) {
    if (localName.equals("gpx")) {
      inGpx = false;
    } else if (localName.equals("wpt")) {
      // Category is applied before storing so the waypoint is added with its final order; an order
      // of zero or below, such as a codelist code 0, is coerced to 90000.
      applyCategory();
      if (currentWaypoint.order <= 0) {
        currentWaypoint.order = 90000;
      }

      // A wpt inside an rte or trk goes to that feature's pending points instead of the top-level
      // list.
      if (inTrack || inRoute) {
        currentRoute.pendingPoints.add(currentWaypoint);
      } else {
        if (waypoints == null) {
          waypoints = new ArrayList();
        }
        waypoints.add(currentWaypoint);
      }
      inWaypoint = false;
    } else if (localName.equals("type")) {
      currentType = textBuffer.toString();
    } else if (localName.equals("rte")) {
      // We add the last route part, but only if there are any points present.
      if (currentSegment.points.size() > 0) {
        currentRoute.segments.add(currentSegment);
      }
      // A route whose first and last points coincide is filled as an area
      GeoPoint start = currentRoute.getFirstLocation();
      GeoPoint end = currentRoute.getLastLocation();
      if (start != null && end != null) {
        // Coordinates are compared exactly. The fill is set before applyCategory so that its
        // evenOdd test can classify the closed route as an area.
        if (start.coordinate.y == end.coordinate.y && start.coordinate.x == end.coordinate.x) {
          currentRoute.setEvenOddFill();
        }
      }
      applyCategory();
      routes.add(currentRoute);
      inRoute = false;
    } else if (localName.equals("trk")) {
      // No trkseg end tag stored the segment created at the first trkpt, so the trk end tag stores
      // it here.
      if (implicitTrack) {
        currentRoute.segments.add(currentSegment);
      }
      applyCategory();
      tracks.add(currentRoute);
      inTrack = false;
    } else if (localName.equals("trkseg")) {
      // We add the last route part, but only if there are any points present.
      if (currentSegment.points.size() > 0) {
        currentRoute.segments.add(currentSegment);
      }
    } else if (localName.equals("trkpt")) {
      inTrackPoint = false;

    } else if (localName.equals("ele")) {
      // Point flags are tested before inWaypoint, so an ele inside a trkpt or rtept sets that
      // point's height in coordinate.z.
      if (inTrackPoint || inRoutePoint) {
        String s = textBuffer.toString();
        GeoPoint point = currentPoint.position;
        if (point != null) {
          double ele = parseDouble(s);
          point.coordinate.z = ele;
        }
      } else if (inWaypoint) {
        String s = textBuffer.toString();
        GeoPoint point = currentWaypoint.locationInfo;
        if (point != null) {
          double ele = parseDouble(s);
          point.coordinate.z = ele;
        }
      }
    } else if (localName.equals("time")) {
      if (inTrackPoint || inRoutePoint) {
        String s = textBuffer.toString();
        GeoPoint point = currentPoint.position;
        // An empty time is skipped; a value that is not ISO 8601 makes the Joda parser throw
        // IllegalArgumentException, which leaves the handler.
        if (point != null && s.length() > 0) {
          DateTime t = ISODateTimeFormat.dateTimeParser().parseDateTime(s);
          currentPoint.timestamp = t.getMillis();
        }
      } else if (inWaypoint) {
        String s = textBuffer.toString();
        GeoPoint point = currentWaypoint.locationInfo;
        if (point != null && s.length() > 0) {
          DateTime t = ISODateTimeFormat.dateTimeParser().parseDateTime(s);
          currentWaypoint.timestamp = t.getMillis();
        }
      }
    } else if (localName.equals("rtept")) {
      inRoutePoint = false;

    } else if (localName.equals("name")) {
      // Names inside a trkpt or rtept are ignored; a wpt name goes to the waypoint, otherwise the
      // route or track takes it.
      if (inGpx) {
        if (inWaypoint) {
          currentWaypoint.name = textBuffer.toString();
        } else if ((inTrack || inRoute) && !inTrackPoint && !inRoutePoint) {
          currentRoute.name = textBuffer.toString();
        }
      }
    } else if (localName.equals("cmt")) {
      // Comments are not used.
    } else if (localName.equals("desc")) {
      // Follows the same precedence as name: waypoint notes first, then the route or track
      // description outside points.
      if (inGpx) {
        if (inWaypoint) {
          currentWaypoint.notes = textBuffer.toString();
        } else if ((inRoute || inTrack) && !inTrackPoint && !inRoutePoint) {
          currentRoute.description = textBuffer.toString();
        }
      }
    }
  }

  /**
   * Gets all tracks, then all routes. The first entry carries the waypoints.
   */
  public ArrayList collectAll() {
    // Any exception, including a list entry that is not a BaseTrack, is logged and gives null.
    try {
      final ArrayList l = new ArrayList();
      // getTracks and getRoutes also point their own first entries at waypoints, so afterwards the
      // first track and the first route both reference that list, which is null if the file had no
      // top-level wpt.
      l.addAll(getTracks());
      l.addAll(getRoutes());
      if (l.size() > 0) {
        ((BaseTrack) l.get(0)).pendingPoints = waypoints;
      }
      return l;
    } catch (final Exception e) {
      Log.e("GpxHandler", "Could not parse file", e);
      return null;
    }
  }

  /**
   * Gives the list of routes; the first route carries the waypoints.
   */
  public ArrayList getRoutes() {
    if (routes.size() > 0) {
      ((BaseTrack) routes.get(0)).pendingPoints = waypoints;
    }
    return routes;
  }

  /**
   * Gives the list of tracks; the first track carries the waypoints.
   */
  public ArrayList getTracks() {
    if (tracks.size() > 0) {
      ((BaseTrack) tracks.get(0)).pendingPoints = waypoints;
    }
    return tracks;
  }

  @Override
  public void startDocument() {
    // Runs once per document; poiForms, the other form lists and codelist stay null until this
    // runs, and applyCategory reads them.
    commaDecimal = false;

    poiForms = ApplicationController.instance.getServiceRegistry().categories.getEntries("category_poi");
    routeForms = ApplicationController.instance.getServiceRegistry().categories.getEntries("category_route");
    trackForms = ApplicationController.instance.getServiceRegistry().categories.getEntries("category_track");
    areaForms = ApplicationController.instance.getServiceRegistry().categories.getEntries("category_area");
    codelist = MetadataModel.getInstance().getCodelist("PoiCategory");
  }

  @Override
  public void startElement(String namespace, String localName, String qName, Attributes atts) {
    // Clearing here keeps text from an earlier sibling or parent out of the next element's value.
    textBuffer.setLength(0);
    if (localName.equals("gpx")) {
      inGpx = true;
      tracks.clear();
    } else if (localName.equals("wpt")) {
      inWaypoint = true;
      currentType = null;
      // lat and lon must be present, since atts.getValue gives null for a missing attribute and
      // parseDouble cannot parse null.
      double lat = parseDouble(atts.getValue("lat"));
      double lon = parseDouble(atts.getValue("lon"));
      currentWaypoint = new Poi("None", "poi_form", new GeoPoint(lat, lon));
    } else if (localName.equals("type")) {
    } else if (localName.equals("rte")) {
      inRoute = true;
      currentType = null;
      currentRoute = new MultiLineFeature();
      // A route holds a single segment numbered 1, and every rtept is added to it.
      currentSegment = new Segment( 1);
    } else if (localName.equals("rtept")) {
      inRoutePoint = true;
      currentPoint = new TrackWaypoint();
      double lat = parseDouble(atts.getValue("lat"));
      double lon = parseDouble(atts.getValue("lon"));
      currentPoint.position = new GeoPoint(lat, lon);
      currentSegment.points.add(currentPoint);
    } else if (localName.equals("trk")) {
      inTrack = true;
      currentType = null;
      currentRoute = new MultiLineFeature();
      // A track without trkseg starts its own implicit segment, not the last track's.
      currentSegment = null;
      implicitTrack = false;
    } else if (localName.equals("trkseg")) {
      // Numbered by how many segments are already stored; empty trksegs are not stored, so a
      // trkseg after two non-empty ones gets 3.
      currentSegment = new Segment(currentRoute.segments.size() + 1);
    } else if (localName.equals("trkpt")) {
      // Set implicit track state. Normally we do the set-up in trkseg,
      // but here we must arrange for one in case of missing trkseg.
      if (currentSegment == null) {
        currentSegment = new Segment( 1);
        implicitTrack = true;
      }
      inTrackPoint = true;
      currentPoint = new TrackWaypoint();
      double lat = parseDouble(atts.getValue("lat"));
      double lon = parseDouble(atts.getValue("lon"));
      currentPoint.position = new GeoPoint(lat, lon);
      currentSegment.points.add(currentPoint);
    } else if (localName.equals("ele")) {
    } else if (localName.equals("time")) {
    } else if (localName.equals("name")) {
    } else if (localName.equals("cmt")) {
    } else if (localName.equals("desc")) {
    }

  }
}
