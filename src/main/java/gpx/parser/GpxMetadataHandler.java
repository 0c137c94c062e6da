/*
 * SAX handler that captures only the name of a track or route from a GPX document into a
 * TrackInfo. startElement and endElement raise and clear one flag per recognised element.
 * characters writes text into TrackInfo only while the gpx flag, the trk-or-rte flag and the name
 * flag are all set. startDocument must run first, because it creates the TrackInfo that characters
 * writes to.
 */
package gpx.parser;

import app.track.TrackInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class GpxMetadataHandler extends DefaultHandler {

  public TrackInfo parsedData;

  public boolean inGpx;
  public boolean inRoute;
  public boolean inTrack;
  public boolean inName;
  public boolean inComment;
  public boolean inDescription;

  @Override
  public void characters(char[] ch, int start, int length) {
    String s = null;

    if (inGpx) {
      if (inTrack || inRoute) {
        if (inName) {
          s = new String(ch, start, length);
          parsedData.name = s;
        } else if (inComment) {
          // The comment is not used.
        } else if (inDescription) {
          // The description is not used either: TrackInfo holds only the name.
          s = new String(ch, start, length);
        }
      }
    }
  }

  @Override
  public void endDocument() {
    // nothing
  }

  @Override
  public void endElement(String namespace, String localName, String qName) {
    // Elements are matched by localName, which SAX fills in only when the parser is
    // namespace-aware; otherwise no flag is ever raised.
    if (localName.equals("gpx")) {
      inGpx = false;
    } else if (localName.equals("rte")) {
      inRoute = false;
    } else if (localName.equals("trk")) {
      inTrack = false;
    } else if (localName.equals("name")) {
      inName = false;
    } else if (localName.equals("cmt")) {
      inComment = false;
    } else if (localName.equals("desc")) {
      inDescription = false;
    }
  }

  @Override
  public void startDocument() {
    parsedData = new TrackInfo();
  }

  @Override
  public void startElement(String namespace, String localName, String qName, Attributes atts) {
    if (localName.equals("gpx")) {
      inGpx = true;
    } else if (localName.equals("rte")) {
      inRoute = true;
    } else if (localName.equals("trk")) {
      inTrack = true;
    } else if (localName.equals("name")) {
      inName = true;
    } else if (localName.equals("cmt")) {
      inComment = true;
    } else if (localName.equals("desc")) {
      inDescription = true;
    }
  }
}
