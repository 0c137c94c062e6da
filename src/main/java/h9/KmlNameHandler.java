/*
 * Reads only the name of a KML document's top-level Document and stops. The start and end
 * callbacks track whether the parser is inside kml, how deep Document elements are nested and
 * whether a name element is open. Text is stored only under kml, at Document depth 1 and inside a
 * name. Closing any name element throws, which aborts the parse, so callers must catch the
 * SAXException and then read the document field.
 */
package h9;

import app.track.TrackInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class KmlNameHandler extends DefaultHandler {
   public boolean inKml;
   public int documentDepth;
   public boolean inName;
   public TrackInfo document;

   @Override
   public final void characters(char[] ch, int start, int length) {
      // Only text directly under the outermost Document counts, so names nested in deeper
      // Documents are ignored.
      if (this.inKml && this.documentDepth == 1 && this.inName) {
         TrackInfo document = this.document;
         document.name = new String(ch, start, length);
      }

   }

   @Override
   public final void endDocument() {
   }

   @Override
   public final void endElement(String uri, String localName, String qName) throws SAXException {
      if (localName.equals("kml")) {
         this.inKml = false;
      } else if (localName.equals("Document")) {
         // Depth counts nested Document elements, so a name inside an inner Document sees depth 2
         // and is skipped.
         --this.documentDepth;
      } else if (localName.equals("name")) {
         this.inName = false;
         // stops parsing once the name has been read
         throw new SAXException();
      }

   }

   @Override
   public final void startDocument() {
      // A new TrackInfo per parse; its name stays unset if the first closing name tag is not at
      // depth 1.
      this.document = new TrackInfo();
   }

   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) {
      if (localName.equals("kml")) {
         this.inKml = true;
      } else if (localName.equals("Document")) {
         ++this.documentDepth;
      } else if (localName.equals("name")) {
         this.inName = true;
      }

   }
}
