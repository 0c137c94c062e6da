/*
 * Feeds GPX text through a SAX parser into GpxMetadataHandler and checks the name it records. A
 * track's name is kept, while a name under metadata alone leaves the name null.
 */
package gpx.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.InputSource;

public class GpxMetadataHandlerTest {

  /**
   * Namespace awareness is on, so elements in the GPX 1.1 default namespace reach the handler with
   * their namespace URI and local name.
   */
  private static GpxMetadataHandler parse(String gpx) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    GpxMetadataHandler handler = new GpxMetadataHandler();
    factory.newSAXParser().parse(new InputSource(new StringReader(gpx)), handler);
    return handler;
  }

  @Test
  public void takesTheTrackNameOnlyInsideATrackOrRoute() throws Exception {
    // The metadata name comes first but is not taken; the trk name is, and the following cmt and
    // desc do not overwrite it.
    GpxMetadataHandler handler = parse("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\">"
        + "<metadata><name>file name</name></metadata>"
        + "<trk><name>Tur</name><cmt>c</cmt><desc>Langs Akerselva</desc></trk></gpx>");
    assertEquals("Tur", handler.parsedData.name);

    // No trk or rte element and no namespace declaration: the name under metadata is ignored, so
    // the name stays null.
    assertNull(parse("<gpx><metadata><name>file name</name></metadata></gpx>").parsedData.name);
  }
}
