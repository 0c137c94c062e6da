/*
 * Supplies map-layer support for forms. It builds SQL filter fragments that tie child records to a
 * parent, writes a JSON filter that limits a query to features intersecting a polygon, and tests
 * whether a source's projected bounds overlap a tile. It also keeps codelists indexed by integer
 * value. Many instance methods are default hooks that return fixed values or do nothing.
 * hitTestFeature and isInsideBounds share the minCorner and maxCorner fields as scratch space, so
 * after a hit test those fields hold the last projected source bounds.
 */
package app.map.layers;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.geometry.Coordinate;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.impl.CoordinateArraySequenceFactory;
import org.locationtech.jts.io.WKTWriter;
import app.dravetra.AppUtil;
import app.map.GeoPoint;
import app.storage2.Credentials;
import app.map.MapLayer;
import app.map.TileLayerException;
import projection.Projection;
import app.support.MultiPurposeHelper;
import app.sync.SyncRecord;
import app.tiles.Tile;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.ui.views.map.CultureSelectionView;
import no.soldetec.ui.views.map.MapSelectionView;

public class MapLayerHelper {
  /**
   * Filled by loadCodelist. The outer key is the name passed as codelistIndex, and the inner key
   * is each entry's external value parsed as an integer.
   */
  public final HashMap<String, HashMap<Integer, CodelistEntry>> codelistsByName = new HashMap<String, HashMap<Integer, CodelistEntry>>();
  public final GeoPoint  mapCenter = new GeoPoint(61.0, 9.0);
  /**
   * Scratch output of projection.project, rewritten on each isInsideBounds call that has both
   * bounds. hitTestFeature's final overlap test reads whatever the preceding calls left here.
   */
  public final Coordinate minCorner = new Coordinate();
  public final Coordinate maxCorner = new Coordinate();
  public MultiPurposeHelper tileCache;
  public Credentials credentials;

  public MapLayerHelper() {
    tileCache = new MultiPurposeHelper(21);
  }

  /**
   * Returns the helper held by the application's service registry rather than creating one, so all
   * callers share that registry-owned object.
   */
  public static MapLayerHelper getInstance() {
    return ApplicationController.instance.getServiceRegistry().syncState;
  }

  /**
   * Returns a SQL WHERE fragment that selects the children of one parent record. For a Media form
   * with parent table sites and id 42, it joins the parent_object_type, owner_type and
   * owner_local_id conditions. For any other form, it uses the form's foreign-key field for that
   * parent, giving something like site_id = 42.
   */
  public static String buildParentFilterClause(Form currentForm, String parentTableName, long recordId) {
    // Media records are linked to their owner by owner type and owner local id
    if (currentForm.getName().equals("Media")) {
      return "parent_object_type='digi_theme' AND owner_type = '" + parentTableName + "' AND owner_local_id = " + recordId;
    }
    return currentForm.getFklocalFieldForParentTable(parentTableName).getName() + " = " + recordId;
  }

  public static boolean hasShape(Form form) {
    return form.getShape() != Form.Shape.none;
  }

  /**
   * Writes a filter for the polygon described by the given points.
   *
   * @param generator JsonGenerator
   * @param points    GeoPoint[] corners of the polygon
   * @return True if successful
   */
  public static boolean writeBoundingBoxFilter(JsonGenerator generator, GeoPoint[] points) {
    // A null points array writes nothing and still counts as success. Otherwise the fields are
    // written one after another, so the generator must already be inside an open JSON object.
    if (points != null) {
      try {
        // Define default filter
        generator.writeArrayFieldStart("defaultFilter");
        writeGeometryFilter(generator, points);
        generator.writeEndArray();
        // filterColumns and greedy get fixed values. sortColumns asks for descending order by id,
        // with sortDesc written as the string true rather than as a boolean.
        generator.writeArrayFieldStart("filterColumns");
        generator.writeEndArray();

        // Create order criteria
        generator.writeBooleanField("greedy", true);
        generator.writeArrayFieldStart("sortColumns");
        generator.writeStartObject();
        generator.writeStringField("name", "id");
        generator.writeStringField("sortDesc", "true");
        generator.writeEndObject();
        generator.writeEndArray();
        return true;
      } catch (IOException e) {
        Log.e("PlugIn", "Could not add boundingh box filter");
        return false;
      }
    }

    // No filter needed
    return true;
  }

  /**
   * Writes one filter object that matches rows whose geom column intersects the polygon through
   * the given points. The ring is closed by repeating the first point, so four corners become five
   * coordinates. An empty array fails at points[0].
   */
  public static void writeGeometryFilter(JsonGenerator generator, GeoPoint[] points) throws IOException {
    // Create a closed polygon
    org.locationtech.jts.geom.Coordinate[] polyPoints = new org.locationtech.jts.geom.Coordinate[points.length + 1];
    for (int i = 0; i < points.length; i++)
      polyPoints[i] = new org.locationtech.jts.geom.Coordinate(points[i].coordinate.x, points[i].coordinate.y);
    polyPoints[points.length] = new org.locationtech.jts.geom.Coordinate(points[0].coordinate.x, points[0].coordinate.y);

    // Convert the polygon to WKT
    GeometryFactory context = new GeometryFactory();
    CoordinateSequence polygon = CoordinateArraySequenceFactory.instance().create(polyPoints);
    LinearRing provider = new LinearRing(polygon, context);
    Polygon layer = new Polygon(provider, null, context);
    Polygon[] layers = new Polygon[1];
    layers[0] = layer;
    // The single polygon is wrapped in a MultiPolygon, so the WKT text begins with MULTIPOLYGON.
    MultiPolygon request = new MultiPolygon(layers, context);
    StringWriter wktWriter = new StringWriter();
    try {
      WKTWriter ww = new WKTWriter();
      ww.write(request, wktWriter);
    } catch (IOException e) {
      AppUtil.failUnreachable(null);
    }

    // Prefixes the WKT with an SRID tag, giving a value such as SRID=4326;MULTIPOLYGON (((x y,
    // ...))).
    String wktFilter = "SRID=" + "4326" + ";" + wktWriter.toString();

    // Add intersection filter
    generator.writeStartObject();
    generator.writeStringField("name", "geom");
    generator.writeStringField("netType", "geometry");
    generator.writeStringField("comparisonOperator", "ST_INTERSECTS");
    generator.writeStringField("value", wktFilter);
    generator.writeEndObject();
  }

  public void onSelectionReset() {

  }

  /**
   * Culture history tables need a CultureSelectionView, and every other table needs a
   * MapSelectionView.
   */
  public boolean isSelectionView(View mapSelectionView, String selectedTableName) {
    // Culture history forms use their own selection view
    if (selectedTableName.equals("culture_history_form")) {
      return mapSelectionView instanceof CultureSelectionView;
    } else {
      return (mapSelectionView instanceof MapSelectionView);
    }
  }

  public void onFormSelected(Form form) {

  }

  /**
   * A disabled form is never visible. A Media table shown under a parent follows that parent's
   * media setting. Without a parent, or for any other table, the layer is visible.
   */
  public final boolean isLayerVisible(Form parentForm, Form currentForm) {
    if (!isFormEnabled(currentForm)) {
      return false;
    }

    String tableName = currentForm.getTableName();
    if (tableName.equals("Media") && parentForm != null) {
      return !parentForm.isMediaDisabled();
    }
    return true;
  }

  /**
   * Returns true for every form by default. isLayerVisible checks this first, so an override that
   * returns false hides the layer.
   */
  public boolean isFormEnabled(Form form) {
    return true;
  }

  public boolean isTableEnabled(String tableName) {
    return true;
  }

  public boolean isSelectable() {
    return false;
  }

  public boolean canShowForm(Form form) {
    return true;
  }

  /**
   * Returns null by default, so callers must expect no list.
   */
  public ArrayList<CodelistEntry> getCodelistEntries(String fieldName) {
    return null;
  }

  /**
   * Always throws in this class.
   */
  public int findCodelistIndex(String fieldName) {
    throw new TileLayerException("An operation is not implemented.");
  }

  /**
   * A layer without both source bounds counts as a hit. Otherwise this is true when the tile's
   * square, in world pixels at tile.zoom, overlaps the projected bounds.
   */
  public final boolean hitTestFeature(MapLayer layer, Projection projection, Tile tile) {
    GeoPoint minCoord = null;
    GeoPoint maxCoord = null;
    // Each bound is read only when both the layer and its parent source exist. If either bound is
    // missing, the whole test counts as a hit.
    if (layer != null && layer.parentSource != null) {
      minCoord = layer.parentSource.start;
    }
    if (layer != null && layer.parentSource != null) {
      maxCoord = layer.parentSource.end;
    }
    if (minCoord != null && maxCoord != null) {
      // The tile square starts at geoOrigin, truncated to int, and extends size pixels on each
      // axis. For example, origin (1000, 2000) with size 256 gives corners (1000, 2000), (1256,
      // 2256), (1000, 2256) and (1256, 2000).
      int ix = (int) tile.geoOrigin.x;
      int iy = (int) tile.geoOrigin.y;
      int ix2 = ix + tile.size;
      int iy2 = iy + tile.size;
      if (isInsideBounds(minCoord, maxCoord, projection, tile.zoom, ix, iy)) {
        return true;
      } else if (isInsideBounds(minCoord, maxCoord, projection, tile.zoom, ix2, iy2)) {
        return true;
      } else if (isInsideBounds(minCoord, maxCoord, projection, tile.zoom, ix, iy2)) {
        return true;
      } else if (isInsideBounds(minCoord, maxCoord, projection, tile.zoom, ix2, iy)) {
        return true;
      } else if (ix <= maxCorner.x && ix2 >= minCorner.x && iy <= minCorner.y && iy2 >= maxCorner.y) {
        return true;
      }
    } else {
      return true;
    }
    return false;
  }

  /**
   * Projects both bounds at the given zoom into minCorner and maxCorner, then tests the point
   * against that box, edges included, with maxCorner.y as the top and minCorner.y as the bottom. A
   * null bound means no limit, so the result is true and nothing is projected.
   */
  public final boolean isInsideBounds(GeoPoint minCoord, GeoPoint maxCoord, Projection projection, int zoom, int ix2, int iy2) {
    if (minCoord != null && maxCoord != null) {
      projection.project(minCoord, zoom, minCorner);
      projection.project(maxCoord, zoom, maxCorner);
      return (ix2 >= minCorner.x && ix2 <= maxCorner.x && iy2 >= maxCorner.y && iy2 <= minCorner.y);
    }
    return true;
  }

  public void loadThumbnail(String imageName, ImageView thumbView2) {}

  public int getDefaultZoom() {
    return 16;
  }

  public ArrayList getFilterOptions() {
    return null;
  }

  public boolean isOverlayEnabled() {
    return false;
  }

  public void onFeatureSelected(SyncRecord feature, Form form) {}

  /**
   * Builds an integer-keyed lookup for one codelist. The map is registered before it is filled and
   * replaces any earlier codelist with the same name. Entries whose external value is null, empty
   * or not an integer are left out: "3" is stored under 3, while "A" is dropped. When two entries
   * share a value, the later one wins.
   */
  public final void loadCodelist(ArrayList<CodelistEntry> codelistEntries, String codelistIndex) {
    HashMap<Integer, CodelistEntry> codelist = new HashMap<Integer, CodelistEntry>();
    codelistsByName.put(codelistIndex, codelist);
    for (CodelistEntry entry : codelistEntries) {
      // Use externalValue to get integer value
      String externalValue = entry.getExternalValue();
      if (externalValue != null && externalValue.isEmpty() == false) {
        int value;
        try {
          value = Integer.parseInt(externalValue);
          codelist.put(value, entry);
        } catch (NumberFormatException ignored) {}
      }
    }
  }
}
