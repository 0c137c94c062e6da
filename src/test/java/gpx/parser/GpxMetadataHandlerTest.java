package gpx.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.InputSource;

public class GpxMetadataHandlerTest {

  private static GpxMetadataHandler parse(String gpx) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    GpxMetadataHandler handler = new GpxMetadataHandler();
    factory.newSAXParser().parse(new InputSource(new StringReader(gpx)), handler);
    return handler;
  }

  @Test
  public void takesTheTrackDescriptionOnlyInsideATrackOrRoute() throws Exception {
    GpxMetadataHandler handler = parse("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\">"
        + "<metadata><desc>file description</desc></metadata>"
        + "<trk><name>Tur</name><cmt>c</cmt><desc>Langs Akerselva</desc></trk></gpx>");
    assertEquals("Langs Akerselva", handler.parsedData.name);

    assertNull(parse("<gpx><metadata><desc>file description</desc></metadata></gpx>").parsedData.name);
  }
}
