package track;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Pieces of the GPX files the app writes.
 */
public final class GpxUtils {

    private GpxUtils() {
    }

    /** Writes the XML declaration and the opening gpx element (GPX 1.1); "</gpx>" closes it. */
    public static void writeHeader(BufferedWriter writer) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.newLine();
        writer.write("<gpx version=\"1.1\" creator=\"Norgeskart\" xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
        writer.newLine();
    }
}
