/*
 * Parses a WMS or WMTS capabilities XML document, delivered as SAX events, into a TrackStore of
 * Layer objects. startElement clears the shared text buffer, characters fills it, and endElement
 * reads it, so each closing tag sees the character data since the most recent opening tag. The
 * root element creates the store and chooses the WMTS or WMS path, which every later Layer branch
 * reads, so a root element must come before any Layer. Boolean flags and layerDepth track where
 * the parser is; layer fields are reset when a Layer opens and turned into a Layer object when it
 * closes.
 */
package app.config;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.map.TileScheme;
import app.source.CapabilitiesSource;

public final class CapabilitiesHandler extends DefaultHandler {

    /**
     * Holds the character data since the last start tag; startElement clears it and characters
     * appends to it.
     */
    public final StringBuffer text = new StringBuffer();
    /**
     * Created by the root element and null until then, so any Layer or CRS element seen before a
     * root element finds no store.
     */
    public TrackStore store;
    /**
     * The most recently started top-level set; on the WMTS path each closing Layer gets this same
     * object as a child.
     */
    public TileMatrixSet tileMatrixSet;
    public ArrayList matrixSetLinks;
    public Layer currentLayer;
    /**
     * Count of open Layer elements: 1 inside a top-level Layer, 2 inside its child, 3 inside a
     * grandchild.
     */
    public int layerDepth = 0;

    public boolean inTileMatrixSet = false;
    public boolean inTileMatrixIdentifier = false;
    public boolean inIdentifier = false;
    public boolean inTileMatrix = false;
    public boolean inTileMatrixSetLink = false;
    /**
     * Name taken from a TileMatrixSet nested in a TileMatrixSetLink; reset to "" whenever a new
     * link opens.
     */
    private String linkSetName = "";

    public String layerName;
    public String layerTitle;
    public String layerAbstract;
    public boolean layerQueryable;
    public boolean inStyle = false;
    public String subLayerName;
    public String subLayerTitle;
    public String subLayerAbstract;
    public boolean subLayerQueryable;

    public ArrayList subLayers;
    public String identifier;

    public CapabilitiesHandler(CapabilitiesSource source) {
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attr) {
        // Because the buffer is cleared at every start tag, a parent's closing tag sees only the
        // text from its last opened descendant onward, not its whole content.
        text.setLength(0);

        if (name.equals("Capabilities")) {
            store = new TrackStore();
            store.activeTrack = TileScheme.WMTS;
            // The version attribute is kept as searchQuery; a missing attribute gives "", so the
            // field is never left null here.
            String version = attr.getValue("version");
            if (version != null) {
                store.searchQuery = version;
            } else {
                store.searchQuery = "";
            }
        } else if (name.equals("WMS_Capabilities") || name.equals("WMT_MS_Capabilities")) {
            store = new TrackStore();
            store.activeTrack = TileScheme.WMS;
            String version = attr.getValue("version");
            if (version != null) {
                store.searchQuery = version;
            } else {
                store.searchQuery = "";
            }
        } else if (name.equals("TileMatrixSet")) {
            inTileMatrixSet = true;
            // A TileMatrixSet inside a TileMatrixSetLink refers to a set by name, so it must not
            // replace the set being built.
            if (!inTileMatrixSetLink) {
                tileMatrixSet = new TileMatrixSet();
                tileMatrixSet.identifier = "";
                tileMatrixSet.crs = "";
                tileMatrixSet.epsgFormat = "%d";
                tileMatrixSet.utmFormat = "%d";
                // Every parsed matrix level widens these bounds, so they end as the set's range.
                tileMatrixSet.minLevel = Integer.MAX_VALUE;
                tileMatrixSet.maxLevel = Integer.MIN_VALUE;
            }

        } else if (name.equals("Layer")) {    // <Layer>
            ++layerDepth;
            // A new list at every Layer start, so links collected for a nested layer replace those
            // gathered for its parent.
            matrixSetLinks = new ArrayList<>();
            if (store.activeTrack == TileScheme.WMTS) {
                layerName = "";
                layerTitle = "";
                layerAbstract = "";
            } else {
                // WMS resets fields only at depth 2 (a layer) and depth 3 (a sub-layer); the
                // depth-1 container keeps whatever values the fields already hold.
                if (layerDepth == 2) {
                    String queryableNode = attr.getValue("queryable");
                    if (queryableNode != null) {
                        // Only the exact value "1" counts as queryable; "0", "true" or a missing
                        // attribute all give false.
                        layerQueryable = queryableNode.equals("1");
                    } else {
                        layerQueryable = false;
                    }
                    layerName = "";
                    layerTitle = "";
                    layerAbstract = "";
                    subLayers = new ArrayList<>();
                } else if (layerDepth == 3) {
                    String queryableNode = attr.getValue("queryable");
                    if (queryableNode != null) {
                        subLayerQueryable = queryableNode.equals("1");
                    } else {
                        subLayerQueryable = false;
                    }
                    subLayerName = "";
                    subLayerTitle = "";
                    subLayerAbstract = "";
                }
            }
        } else if (name.equals("ows:Title")
                || name.equals("Title")
                || localName.equals("Abstract")) {
          // Do nothing
        } else if (name.equals("ows:Identifier")) {
            // An ows:Identifier inside a TileMatrix names a level; any other one names the
            // enclosing set.
            if (inTileMatrix) {
                inTileMatrixIdentifier = true;
            } else {
                inIdentifier = true;
            }
        } else if (name.equals("ows:SupportedCRS")) {
            // Do nothing
        } else if (name.equals("TileMatrix")) {
            inTileMatrix = true;
        } else if (name.equals("TileMatrixSetLink")) {
            inTileMatrixSetLink = true;
            linkSetName = "";
        } else if (name.equals("Name")
                || name.equals("SRS")
                || name.equals("CRS")) {
            // Do nothing
        } else if (name.equals("Style")) {
            inStyle = true;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String name) {
        // Root end tags change nothing, leaving the store for the caller to read.
        if (name.equals("Capabilities") || name.equals("WMS_Capabilities") || name.equals("WMT_MS_Capabilities")) {
          return;
        }
        if (name.equals("Layer")) {
            // Decrementing first gives the parent's depth here: a depth-2 layer closes at 1 and a
            // depth-3 sub-layer closes at 2.
            --layerDepth;
            if (store.activeTrack == TileScheme.WMTS) {
                // On the WMTS path every closing Layer, at any depth, adds one track;
                // layerQueryable is set only by the WMS branch, so it stays false in a WMTS
                // document.
                currentLayer = new Layer(layerName, layerTitle, layerAbstract, layerQueryable);
                currentLayer.matrixSetLinks = matrixSetLinks;
                if (store.tracks.size() > 0) {
                    currentLayer.isRoot = false;
                }
                if (tileMatrixSet != null) {
                    currentLayer.children.add(tileMatrixSet);
                }
                store.tracks.add(currentLayer);
            } else {
                // A depth-2 layer becomes a track carrying the sub-layers collected since it
                // opened; the depth-1 container itself is never added.
                if (layerDepth == 1) {
                    currentLayer = new Layer(layerName, layerTitle, layerAbstract, layerQueryable);
                    currentLayer.subLayers.addAll(subLayers);
                    store.tracks.add(currentLayer);
                } else if (layerDepth == 2) {
                    Layer subLayer = new Layer(subLayerName, subLayerTitle, subLayerAbstract,
                        subLayerQueryable);
                    subLayers.add(subLayer);
                }
            }
        } else if (name.equals("TileMatrixSet")) {
            inTileMatrixSet = false;
            // Inside a link this element has no children, so the buffer holds only its text, the
            // linked set's name.
            if (inTileMatrixSetLink) {
                linkSetName = text.toString().trim();
            }
            // Only sets outside any Layer and outside a link are cached, keyed by their
            // identifier.
            if (!inTileMatrixSetLink && layerDepth == 0 && tileMatrixSet != null) {
                store.cache.put(tileMatrixSet.identifier, tileMatrixSet);
            }
        } else if (name.equals("ows:Title") || name.equals("Title")) {
            // Titles inside a set or a Style are ignored; depths 1 and 2 both write layerTitle, so
            // a depth-2 title replaces the container's.
            if (inTileMatrixSet) {
                // Do nothing
            } else if (!inStyle) {
                if (layerDepth == 2 || layerDepth == 1) {
                    layerTitle = text.toString();
                } else if (layerDepth == 3) {
                    subLayerTitle = text.toString();
                }
            }
        } else if (localName.equals("Abstract")) {
            if (inTileMatrixSet) {
                // Do nothing
            } else if (!inStyle) {
                if (layerDepth == 2 || layerDepth == 1) {
                    layerAbstract = text.toString();
                } else if (layerDepth == 3) {
                    subLayerAbstract = text.toString();
                }
            }
        } else if (inTileMatrixSet && name.equals("ows:Identifier")) {
            if (inTileMatrixIdentifier) {
                inTileMatrixIdentifier = false;
                identifier = text.toString();

                // Only these four identifiers set a format; any other identifier leaves "%d" in
                // place.
                switch (identifier) {
                case "EPSG:900913:0":
                    tileMatrixSet.epsgFormat = "EPSG:900913:%d";
                    break;
                case "EPSG:3857:0":
                    tileMatrixSet.epsgFormat = "EPSG:3857:%d";
                    break;
                case "EPSG:25833:0":
                    tileMatrixSet.utmFormat = "EPSG:25833:%d";
                    break;
                case "EPSG:32633:0":
                    tileMatrixSet.utmFormat = "EPSG:32633:%d";
                    break;
                }

                // The level is the part after the last colon: "EPSG:3857:12" gives 12 and widens
                // minLevel and maxLevel to include 12. A non-numeric tail such as "L12" throws, is
                // logged, and leaves the range unchanged.
                try {
                    String[] tilMatId = identifier.split(":");
                    int level = Integer.parseInt(tilMatId[tilMatId.length - 1]);
                    if (level < tileMatrixSet.minLevel) {
                        tileMatrixSet.minLevel = level;
                    }
                    if (level > tileMatrixSet.maxLevel) {
                        tileMatrixSet.maxLevel = level;
                    }
                } catch (Exception ex) {
                    Log.e("CapabilitiesHandler", "Could not parse level from tilematrixidentifier", ex);
                }

                identifier = "";
            } else if (inIdentifier) {
                inIdentifier = false;
                // The set's own identifier comes from an ows:Identifier that is directly in the
                // set rather than in a TileMatrix.
                tileMatrixSet.identifier = text.toString();
            }
        } else if (inTileMatrixSet && name.equals("ows:SupportedCRS")) {
            tileMatrixSet.crs = text.toString();
            // Only non-empty CRS values from sets are added to trackFiles, while SRS and CRS
            // elements below add theirs even when empty.
            if (!tileMatrixSet.crs.isEmpty()) {
                store.trackFiles.add(tileMatrixSet.crs);
            }
            tileMatrixSet.crs = text.toString();
        } else if (name.equals("TileMatrix")) {
            inTileMatrix = false;
        } else if (name.equals("TileMatrixSetLink")) {
            inTileMatrixSetLink = false;
            // The set name was taken when the inner TileMatrixSet closed, before any later child.
            matrixSetLinks.add(linkSetName);
        } else if (name.equals("Name") || name.equals("ows:Identifier")) {
            if (!inStyle) {
                if (layerDepth == 2 || layerDepth == 1) {
                    layerName = text.toString();
                } else if (layerDepth == 3) {
                    subLayerName = text.toString();
                }
            }
        } else if (name.equals("SRS") || name.equals("CRS")) {
            // Every SRS or CRS element, at any depth, is appended to trackFiles.
            String layerCrs = text.toString();
            store.trackFiles.add(layerCrs);
        } else if (name.equals("Style")) {
            // Leaving a Style lets later Title, Abstract and Name elements write layer fields
            // again.
            inStyle = false;
        } else if (name.equals("Abstract")) {
            //pass
        }
    }

    @Override
    public final void characters(char[] buf, int start, int length) {
        // SAX may split one element's text across several calls, so each piece is appended instead
        // of replacing the last.
        String content = new String(buf, start, length);
        text.append(content);
    }
}
