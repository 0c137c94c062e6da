/*
 * Feeds WMS and WMTS capabilities documents through a SAX reader whose content handler is a
 * CapabilitiesHandler. It then checks what the handler leaves in its TrackStore: the scheme, the
 * version, the top layers with their sublayers, the coordinate systems and the cached tile matrix
 * sets. Each test parses one string and reads only the returned store.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.map.TileScheme;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Adding a custom map: the capabilities document becomes the layers the user picks from. */
public class CapabilitiesHandlerTest {

  /** Parsed as registration.ServiceTask does it. */
  private static TrackStore parse(String xml) throws Exception {
    // The handler is built with null; parse() reads only its store field afterwards.
    CapabilitiesHandler handler = new CapabilitiesHandler(null);
    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    reader.setContentHandler(handler);
    // The reader parses the whole string before returning, so the store is complete when it is
    // returned.
    reader.parse(new InputSource(new StringReader(xml)));
    return handler.store;
  }

  @Test
  public void wmsLayersKeepTheirSublayersAndCoordinateSystems() throws Exception {
    TrackStore store = parse("<WMS_Capabilities version=\"1.3.0\"><Capability><Layer><Title>Root</Title><CRS>EPSG:3857</CRS>"
        + "<Layer queryable=\"1\"><Name>stier</Name><Title>Stier</Title><CRS>EPSG:25833</CRS>"
        + "<Style><Name>default</Name><Title>Standard</Title></Style>"
        + "<Layer><Name>sykkel</Name><Title>Sykkel</Title></Layer></Layer>"
        + "<Layer><Name>hytter</Name><Title>Hytter</Title></Layer></Layer></Capability></WMS_Capabilities>");

    // The root element picks the scheme: WMS_Capabilities gives WMS here, and Capabilities gives
    // WMTS in the test below. The version attribute lands in searchQuery.
    assertEquals(TileScheme.WMS, store.activeTrack);
    assertEquals("1.3.0", store.searchQuery);
    // The Root layer is not itself listed; its two children "stier" and "hytter" are. "sykkel",
    // nested in "stier", is that layer's sublayer, not a third entry.
    assertEquals(2, store.tracks.size());
    Layer paths = store.tracks.get(0);
    assertEquals("stier", paths.name);
    assertEquals("Stier", paths.title); // the style's title does not overwrite it
    assertTrue(paths.queryable);
    assertEquals(1, paths.subLayers.size());
    assertEquals("sykkel", paths.subLayers.get(0).name);
    assertFalse(store.tracks.get(1).queryable);
    // CRS values are collected in document order, one from the root and one from "stier".
    assertEquals(java.util.Arrays.asList("EPSG:3857", "EPSG:25833"), store.trackFiles);
  }

  @Test
  public void wmtsMatrixSetsAreCachedWithTheirLevelFormat() throws Exception {
    TrackStore store = parse("<Capabilities version=\"1.0.0\"><Contents>"
        + "<Layer><ows:Title>Topo</ows:Title><ows:Identifier>topo</ows:Identifier>"
        + "<TileMatrixSetLink><TileMatrixSet>webmercator</TileMatrixSet></TileMatrixSetLink></Layer>"
        + "<TileMatrixSet><ows:Identifier>webmercator</ows:Identifier><ows:SupportedCRS>EPSG:3857</ows:SupportedCRS>"
        + "<TileMatrix><ows:Identifier>EPSG:3857:0</ows:Identifier></TileMatrix>"
        + "<TileMatrix><ows:Identifier>EPSG:3857:1</ows:Identifier></TileMatrix></TileMatrixSet>"
        + "</Contents></Capabilities>");

    assertEquals(TileScheme.WMTS, store.activeTrack);
    assertEquals("topo", store.tracks.get(0).name);
    // The layer keeps only the names of its linked matrix sets; the set itself is cached under its
    // identifier.
    assertEquals(java.util.Arrays.asList("webmercator"), store.tracks.get(0).matrixSetLinks);
    TileMatrixSet set = store.cache.get("webmercator");
    assertEquals("EPSG:3857", set.crs);
    // The level in identifiers such as "EPSG:3857:1" is replaced by %d, so formatting the pattern
    // with 1 gives "EPSG:3857:1" back.
    assertEquals("EPSG:3857:%d", set.epsgFormat);
  }
}
