/*
 * Collects unrelated static helpers: GPX and other XML parsing, decoding of Joda-Time zones from a
 * binary stream, copying of files, content URIs and raw resources, ring orientation for JTS
 * coordinates, duration formatting, simple OK dialogs and small Kotlin runtime checks. The XML
 * paths share one recipe: a namespace-aware SAX reader with external entities turned off. That
 * reader is fed either the plain stream (parseGpx) or the text rebuilt by sanitizeGpxInput
 * (parseGpxSanitized, parseFileWithHandler), and each of these reports failure by returning null.
 * readEncodedObject reads a tag byte and, for fixed zones, two offsets through
 * readCompactDuration, so both consume the same DataInput in sequence. The remaining helpers do
 * not depend on one another or on the two static Triple fields.
 */
package app.dravetra;

import kotlin.Triple;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.selection.AlertDialogBuilder;

import okio.SegmentedByteString;

import org.joda.time.DateTimeZone;

import kotlin.Function;
import functional.UnaryFunction;
import functional.ValueSupplier;

import gpx.parser.GpxParser;

import kotlin.jvm.internal.FunctionBase;

import org.joda.time.tz.DateTimeZoneBuilder;
import org.joda.time.tz.FixedDateTimeZone;
import org.joda.time.tz.CachedDateTimeZone;

import org.locationtech.jts.geom.Coordinate;

import org.locationtech.jts.math.DD;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;

import w7.DisplayUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.soldetec.norgeskart.R;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GeoFileUtils {

    public static Triple lastValue;

    /**
     * Shared Triple whose three components are all null.
     */
    public static final Triple EMPTY = new Triple(null, null, null);

    /**
     * Writes one FINE record to the okhttp task runner's logger: the queue name, then the message
     * left-aligned in 22 columns, then a colon and the task name. For example, "scheduled" gets 13
     * trailing spaces before the colon.
     */
    public static final void logTaskEvent(Task task, TaskQueue queue, String message) {
        Logger logger = TaskRunner.Companion.getLogger();
        String name = queue.getName$okhttp();
        String padded = String.format("%-22s", message);
        logger.fine(name + " " + padded + ": " + task.getName());
    }

    // Throws unless the function takes exactly two parameters.
    public static void checkBinaryFunction(Function function) {
        // A FunctionBase is judged only by getArity. A function of any other type is rejected only
        // when it is a ValueSupplier or UnaryFunction, and null always passes.
        if (function != null && (function instanceof FunctionBase
                ? ((FunctionBase) function).getArity() != 2
                : function instanceof ValueSupplier || function instanceof UnaryFunction)) {
            String message = function.getClass().getName().concat(" cannot be cast to kotlin.jvm.functions.Function2");
            ClassCastException e = new ClassCastException(message);
            DisplayUtils.trimStackTrace(GeoFileUtils.class.getName(), e);
            throw e;
        }
    }

    /**
     * IntRange is inclusive, so 2 and 36 pass while 1 or 37 throw. The range is built again only
     * to render the message, as in "radix 37 was not in valid range 2..36".
     */
    public static void checkRadix(int radix) {
        if (!new kotlin.ranges.IntRange(2, 36).contains(radix)) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new kotlin.ranges.IntRange(2, 36));
        }
    }

    /**
     * An exact match wins first. With ignoreCase the chars are compared upper-cased and then
     * lower-cased again, so 'a' and 'A' match, and so do characters whose upper-case forms differ
     * but whose lower-case forms agree.
     */
    public static final boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second)
            return true;
        if (!ignoreCase)
            return false;
        char upper = Character.toUpperCase(first);
        char upper1 = Character.toUpperCase(second);
        return upper == upper1 || Character.toLowerCase(upper) == Character.toLowerCase(upper1);
    }

    // Last element of the progression from start towards end with the given step.
    public static final int progressionLastElement(int start, int end, int step) {
        // Pulls end back to the last value reachable from start in whole steps, using non-negative
        // remainders so that negative inputs work. Start 0, end 10, step 3 gives endMod 1,
        // startMod 0, diff 1 and returns 9, while start 1, end 10 returns 10. When start >= end,
        // end is returned unchanged.
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                if (endMod < 0)
                    endMod += step;
                int startMod = start % step;
                if (startMod < 0)
                    startMod += step;
                int diff = (endMod - startMod) % step;
                if (diff < 0)
                    diff += step;
                end -= diff;
            }
        } else {
            // This branch is reached with step <= 0, so this condition means the step is zero.
            if (step >= 0)
                throw new IllegalArgumentException("Step is zero.");
            // Mirror case for a falling progression: start 10, end 0, step -3 gives startMod 1,
            // endMod 0, diff 1, so end rises to 1 (10, 7, 4, 1). When start <= end, end comes back
            // unchanged.
            if (start > end) {
                int negStep = -step;
                int startMod = start % negStep;
                if (startMod < 0)
                    startMod += negStep;
                int endMod = end % negStep;
                if (endMod < 0)
                    endMod += negStep;
                int diff = (startMod - endMod) % negStep;
                if (diff < 0)
                    diff += negStep;
                end += diff;
            }
        }
        return end;
    }

    /**
     * Binary search for the segment holding byte pos. The first segments.length directory entries
     * are searched as ascending running byte totals, and the key is pos + 1 because a total equals
     * the index one past that segment's last byte. With totals 3 and 7, pos 2 (key 3) hits entry
     * 0, while pos 3 (key 4) misses and returns the insertion point 1.
     */
    public static final int segmentIndex(SegmentedByteString array, int pos) {
        int key = pos + 1;
        int high = array.getSegments$okio().length - 1;
        int[] offsets = array.getDirectory$okio();
        int low = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = offsets[mid];
            if (value < key)
                low = mid + 1;
            else if (value > key)
                high = mid - 1;
            else
                return mid;
        }
        // not found: the insertion point
        return low;
    }

    /**
     * Copies src to dst in 1024-byte chunks, creating or overwriting dst. An IOException stops the
     * copy without reaching the caller, so dst may be left short. The streams are closed in the
     * try and again in finally, and failures of those closes are ignored.
     */
    public static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try{
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while((len = in.read(buf)) > 0)
                out.write(buf, 0, len);

            in.close();
            out.close();
        }
        catch (IOException ignored){}
        finally {
            if (in != null){
                try{in.close();}catch (IOException ex){}
            }
            if (out != null){
                try{out.close();}catch (IOException ex){}
            }
        }
    }

    /**
     * Deletes recursively by starting an external rm -r process. exec returns once the process has
     * started, so the folder may still exist when this method returns, and the exit status is
     * never checked. Only a failure to start the process is logged.
     */
    public static void deleteDirectory(File folder) {
        String src = folder.getAbsolutePath();
        String[] command = {"rm", "-r", src};
        Runtime run = Runtime.getRuntime();
        try {
            run.exec(command);
        } catch (IOException e) {
            Log.e("FileUtils", "Exception during delete of directory after tile delete", e);
        }
    }

    // Turns off resolving of external entities where the parser supports it.
    private static void disableExternalEntities(XMLReader xmlReader) {
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // the parser does not know these features
        }
    }

    /**
     * Parses GPX from the raw stream, decoded with the platform default charset, and packs the
     * GpxParser results into an f_2: waypoints into h, tracks into f and routes into g. Any
     * exception during setup or parsing is logged and yields null rather than a partial result.
     * The stream is not closed here.
     */
    public static com.google.android.play.core.appupdate.f_2 parseGpx(InputStream is, String crs) {
        GpxParser handler = new GpxParser(crs);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // GpxParser reads localName, as Android's parser gives by default

        try {
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            disableExternalEntities(xmlReader);
            xmlReader.setContentHandler(handler);
            InputSource input = new InputSource();
            Reader r = new InputStreamReader(is);
            input.setCharacterStream(r);
            xmlReader.parse(input);
        } catch (Exception e) {
            Log.e("GpxLoader", "Error during parsing of file", e);
            handler = null;
        }

        if (handler == null)
            return null;

        com.google.android.play.core.appupdate.f_2 dataset = new com.google.android.play.core.appupdate.f_2(5);
        dataset.h = handler.getWaypoints();
        dataset.f = handler.getTracks();
        dataset.g = handler.getRoutes();

        return dataset;
    }

    /**
     * Same as parseGpx, except that the input first goes through sanitizeGpxInput, which reads fis
     * fully and closes it before parsing starts.
     */
    public static com.google.android.play.core.appupdate.f_2 parseGpxSanitized(InputStream fis, String crs) {
        GpxParser handler = new GpxParser(crs);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // GpxParser reads localName, as Android's parser gives by default

        try {
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            disableExternalEntities(xmlReader);
            xmlReader.setContentHandler(handler);
            InputSource input = sanitizeGpxInput(fis);
            xmlReader.parse(input);
        } catch (Exception e) {
            Log.e("GpxLoader", "Error during parsing of file", e);
            handler = null;
        }

        if (handler == null)
            return null;

        com.google.android.play.core.appupdate.f_2 dataset = new com.google.android.play.core.appupdate.f_2(5);
        dataset.h = handler.getWaypoints();
        dataset.f = handler.getTracks();
        dataset.g = handler.getRoutes();

        return dataset;
    }

    /**
     * Use a DefaultHandler to parse a file.
     * @return
     *   null (if failed), or the handler object.
     */
    public static DefaultHandler parseFileWithHandler(File file, DefaultHandler handler) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // the handlers read localName, as Android's parser gives by default
        try {
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            disableExternalEntities(xmlReader);
            xmlReader.setContentHandler(handler);
            FileInputStream fileStream = new FileInputStream(file);
            InputSource input = sanitizeGpxInput(fileStream);
            // sanitizeGpxInput closes the stream once it has read it. When it returns null it may
            // have failed before that point, so the stream is closed here as well.
            if (input == null)
                fileStream.close();
            xmlReader.parse(input);
        } catch (Exception e) {
            Log.e("GpxLoader", "Error during parsing of file", e);
            handler = null;
        }
        return handler;
    }

    // The leading byte selects the encoded form: 'C', 'F' or 'P'.
    public static DateTimeZone readEncodedObject(DataInput in, String defaultCrs) throws IOException {
        final int code;
        // The tag byte is consumed here. The 'C' and 'P' cases hand DateTimeZoneBuilder.readFrom a
        // stream that starts with 'P' again.
        switch (code = in.readUnsignedByte()) {
            case 'C': {
                // The precalculated zone is read by Joda's builder (its reader is private), with the tag given
                // back in front of the rest, so in must be a stream.
                DateTimeZone point = DateTimeZoneBuilder.readFrom(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(new byte[] {'P'}), (InputStream) in), defaultCrs);
                // A point that is already a CachedDateTimeZone is returned as is, otherwise it is
                // wrapped, so 'C' never yields a bare point.
                return (Object) point instanceof CachedDateTimeZone ? (CachedDateTimeZone) (Object) point : CachedDateTimeZone.forZone(point);
            }
            // Same stream splice as 'C', but the zone that is read comes back without the
            // CachedDateTimeZone wrapper.
            case 'P':
                return DateTimeZoneBuilder.readFrom(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(new byte[] {'P'}), (InputStream) in), defaultCrs);
            case 'F': {
                // Layout after the tag: a modified-UTF-8 name, then two compact durations read
                // through readCompactDuration and narrowed to int. All of these are passed with
                // defaultCrs to FixedDateTimeZone.
                String name = in.readUTF();
                final int aetas = (int) readCompactDuration(in);
                final int expirationTime = (int) readCompactDuration(in);
                DateTimeZone value = new FixedDateTimeZone(defaultCrs, name, aetas, expirationTime);
                // A record equal to UTC is replaced by the shared UTC instance, so it
                // can be compared by identity.
                if (value.equals(DateTimeZone.UTC))
                    return DateTimeZone.UTC;
                else
                    return value;
            }
            // Any other tag byte ends here. An empty stream fails earlier, with EOFException from
            // readUnsignedByte.
            default:
                throw new IOException("Invalid encoding");
        }
    }

    // The top two bits of the first byte select the unit and the number of following bytes.
    public static long readCompactDuration(DataInput in) throws IOException {
        final long multiply;
        long offset;
        int i = in.readUnsignedByte();
        // Example: 0x3F has top bits 00, and its low six bits 111111 sign-extend through the shift
        // pair to -1, giving -1_800_000. 0x02 gives 2 and so 3_600_000.
        switch (i >> 6) {
            case 0:
            default:
                multiply = 1_800_000;
                offset = i << 26 >> 26;
                break;
            case 1:
                multiply = 60_000;
                // The low six bits of the first byte become sign-extended bits 24 to 29, and the
                // next three bytes fill the rest, counted in units of 60_000. For example, bytes
                // 0x40 00 00 01 give 1 × 60_000.
                offset = i << 26 >> 2 | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
                break;
            case 2:
                multiply = 1000;
                // The low six bits land, sign-extended, above bit 31 of a long, and four more
                // bytes fill the lower part, counted in units of 1000.
                offset = (long) i << 58 >> 26 | in.readUnsignedByte() << 24 | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
                break;
            case 3:
                // Top bits 11: the next eight bytes are the value itself, returned without
                // scaling.
                return in.readLong();
        }
        return offset * multiply;
    }

    /**
     * Returns the raw resource's text with line breaks removed, because readLine strips each
     * terminator and nothing is appended between lines. Bytes are decoded with the platform
     * default charset. An IOException prints its trace and yields null.
     */
    public static String readRawResourceText(Context context, int resid) {
        String line;
        BufferedReader buffreader = null;
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().openRawResource(resid);

            buffreader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder text = new StringBuilder();

            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }

            return text.toString();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if( inputStream != null )
                try {inputStream.close();} catch (IOException ignored) {}
        }
    }

    /**
     * Returns the whole resource as a string decoded with the platform default charset, with line
     * breaks kept. An IOException ends the read quietly, and the bytes gathered so far are
     * returned.
     */
    public static String readRawResource(Context context, int resid) {
        InputStream inputStream = context.getResources().openRawResource(resid);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int ctr;
        try {
            byte[] buffer = new byte[1024];
            while ((ctr = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, ctr);
            }
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (IOException ignored) {}

        return byteArrayOutputStream.toString();
    }

    /**
     * Buffers the whole stream, closes it, and rebuilds the text for a SAX parser. Numeric
     * character references are stripped from every line, and the gpx start tag, even when spread
     * over several lines, is rewritten to keep only attributes containing xmlns. Any exception
     * gives null.
     */
    public static InputSource sanitizeGpxInput(InputStream fis) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = fis.read(chunk)) != -1)
                raw.write(chunk, 0, count);
            fis.close();
            byte[] data = raw.toByteArray();
            // The first line is peeked as ISO-8859-1 because that decoding maps every byte, so the
            // check works whatever the real encoding is. If the line names ISO-8859-1 the text is
            // decoded with it, otherwise with the platform default.
            String firstLine = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "ISO-8859-1")).readLine();
            String charset = firstLine != null && firstLine.contains("ISO-8859-1") ? "ISO-8859-1" : Charset.defaultCharset().name();
            BufferedReader fOut = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charset));
            StringBuilder sb = new StringBuilder();
            StringBuilder header = new StringBuilder();
            boolean headerWritten = false;
            boolean gpxFound = false;
            boolean headerClosed = false;
            String encoding = null;
            String leftover = null;
            String line;

            while ((line = fOut.readLine()) != null) {
                // Only the first line is kept, and it decides the encoding label set on the
                // result. For an empty stream it stays null, the contains call at the end throws,
                // and the method returns null.
                if (encoding == null)
                    encoding = line;

                if (!headerWritten) {
                    // Lines before the gpx element, such as the XML declaration, are copied
                    // through after stripping references.
                    if (!line.contains("<gpx") && !gpxFound) {
                        // remove numeric character references
                        while(line.contains("&#")) {
                            // Removes from each &# through the nearest following ;, so a&#233;b
                            // becomes ab. The loop repeats because a removal can form a new
                            // reference (&&#1;#2; becomes &#2;). A &# with no ; after it leaves
                            // the line unchanged, which ends the loop.
                            String newLine = line.replaceAll("(?=&#).*?(?<=;)", "");
                            if (line.equals(newLine))
                                break;
                            line = newLine;
                        }
                        sb.append(line);
                        sb.append('\n');
                        continue;
                    }

                    if (!gpxFound) {
                        // Text before <gpx on the same line is kept. The tag itself goes into
                        // header up to its first '>', and anything after that '>' is held in
                        // leftover to follow the rebuilt tag.
                        int gpxStart = line.indexOf("<gpx");
                        if (gpxStart > 0) {
                            sb.append(line, 0, gpxStart);
                        }
                        int nameSpaceStart = line.indexOf(">", gpxStart);
                        if (nameSpaceStart == -1) {
                            header.append(line.substring(gpxStart));
                            gpxFound = true;
                            continue;
                        }
                        header.append(line.substring(gpxStart, nameSpaceStart + 1));
                        if (nameSpaceStart < line.length() - 1)
                            leftover = line.substring(nameSpaceStart + 1, line.length());
                        gpxFound = true;
                        headerClosed = true;
                    }

                    if (gpxFound && !headerClosed) {
                        // well, then header has to be assembled across a couple of lines.
                        int nameSpaceStart = line.indexOf(">");
                        if (nameSpaceStart == -1) {
                            header.append(" ");
                            header.append(line);
                            continue;
                        }
                        header.append(" ");
                        // Header pieces from separate lines are joined with a space, so the later
                        // split still sees the attributes apart.
                        header.append(line, 0, nameSpaceStart + 1);
                        if (nameSpaceStart < line.length() - 1)
                            leftover = line.substring(nameSpaceStart + 1, line.length());
                        headerClosed = true;
                    }

                    if (headerClosed) {
                        // keep only the namespace attributes of the gpx element
                        String headerStr = header.toString();
                        int start = headerStr.indexOf(" ");
                        int end = headerStr.indexOf(">");
                        // Example: <gpx version="1.1" xmlns="ns" creator="a b"> splits into an
                        // empty piece, version="1.1", xmlns="ns", creator="a and b". Only
                        // xmlns="ns" contains xmlns, so the tag becomes <gpx xmlns="ns">.
                        String[] attributes = headerStr.substring(start, end).split(" ");
                        sb.append("<gpx");
                        for (String att : attributes) {
                            if (att.contains("xmlns")) {
                                sb.append(" ");
                                sb.append(att);
                            }
                        }
                        sb.append(">");
                        // leftover is appended with no newline, so the next line's text joins it
                        // directly.
                        if (leftover != null)
                            sb.append(leftover);
                        headerWritten = true;
                    }
                } else {
                    // remove numeric character references
                    while(line.contains("&#")) {
                        String newLine = line.replaceAll("(?=&#).*?(?<=;)", "");
                        if (line.equals(newLine))
                            break;
                        line = newLine;
                    }
                    sb.append(line);
                    sb.append('\n');
                }
            }

            fOut.close();
            // The rebuilt text is handed over as a character stream. The encoding label is set
            // only when the first line names ISO-8859-1.
            InputSource input = new InputSource(new StringReader(sb.toString()));
            if (encoding.contains("ISO-8859-1"))
                input.setEncoding("ISO-8859-1");
            return input;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Decides the orientation of a closed ring whose last point repeats the first. It takes the
     * highest point (the first one on ties), steps to the nearest distinct neighbour on each side,
     * and tests the turn prev, ymax, next. Example: (0,0),(1,0),(1,1),(0,1),(0,0) gives ymax
     * (1,1), prev (1,0), next (0,1), detLeft 0, detRight -1 and det 1, so the method returns true.
     */
    public static boolean isCounterClockwise(Coordinate[] c) {
        // n is the index of the closing point; at least four points are required.
        final int n = c.length - 1;
        if (n < 3)
            throw new IllegalArgumentException("Ring has fewer than 4 points, so orientation cannot be determined");

        Coordinate ymax = c[0]; int ymaxIndex = 0;
        for (int i = 1; i <= n; i++) {
            Coordinate p = c[i];
            if (p.y > ymax.y) {
                ymax = p;
                ymaxIndex = i;
            }
        }

        int iprev = ymaxIndex;
        do {
            iprev--;
            if (iprev < 0)
                iprev = n;
        } while (c[iprev].equals2D(ymax) && iprev != ymaxIndex);

        int inext = ymaxIndex;
        do {
            // Modulo n wraps from n-1 to 0, skipping the closing duplicate at n.
            inext = (inext + 1) % n;
        } while (c[inext].equals2D(ymax) && inext != ymaxIndex);

        Coordinate prev = c[iprev];
        Coordinate next = c[inext];

        // A flat top, where a neighbour coincides with ymax or both neighbours coincide, counts as
        // not counter-clockwise.
        if (prev.equals2D(ymax) || next.equals2D(ymax) || prev.equals2D(next))
            return false;

        double detLeft = (ymax.y - next.y) * (prev.x - next.x);
        double detRight = (ymax.x - next.x) * (prev.y - next.y);
        double det = detLeft - detRight;

        // orientation index with a floating point error filter; 2 means undecided
        int orient;
        outer:
        {
            double detSum;
            // When detLeft and detRight have opposite signs or one is zero, their difference
            // cannot cancel, so the sign of det is used directly. Only same-signed terms need the
            // error bound below.
            if (detLeft > 0.0) {
                if (detRight <= 0.0) {
                    orient = AppUtil.signum(det);
                    break outer;
                }
                detSum = detLeft + detRight;
            } else {
                if (!(detLeft < 0.0)) {
                    orient = AppUtil.signum(det);
                    break outer;
                }
                if (detRight >= 0.0) {
                    orient = AppUtil.signum(det);
                    break outer;
                }
                detSum = -detLeft - detRight;
            }
            // det is used only if its magnitude reaches 1e-15 times the summed magnitudes of the
            // two terms. Otherwise the double-double path decides.
            double errBound = detSum * 1e-15;
            if (!(det >= errBound) && !(-det >= errBound))
                orient = 2;
            else
                orient = AppUtil.signum(det);
        }

        if (orient > 1) {
            // recompute with extended precision
            final DD ab = DD.valueOf(ymax.x);
            ab.selfAdd(-prev.x);

            final DD cd = DD.valueOf(ymax.y);
            cd.selfAdd(-prev.y);

            final DD ef = DD.valueOf(next.x);
            ef.selfAdd(-ymax.x);

            final DD gh = DD.valueOf(next.y);
            gh.selfAdd(-ymax.y);

            ab.selfMultiply(gh);
            cd.selfMultiply(ef);

            if (!ab.isNaN()) {
                ab.selfSubtract(cd);
            }

            // signum takes the sign from the high part, and from the low part only when the high part is zero.
            if (ab.signum() > 0) {
                orient = 1;
            } else if (ab.signum() < 0) {
                orient = -1;
            } else {
                orient = 0;
            }
        }

        // collinear: decide by the x coordinates of the neighbours
        if (orient == 0)
            return prev.x > next.x;

        return orient > 0;
    }

    /**
     * Formats a nanosecond count in s, ms or µs, rounded half away from zero, with each unit
     * padded to two characters and the result right-aligned to at least six. 999_499 gives "999
     * µs", 999_500 gives "  1 ms" and -1_500 gives " -2 µs".
     */
    public static final String formatDuration(final long d) {
        String s;
        if (d <= -999_500_000)
            s = (d - 500_000_000) / 1_000_000_000 + " s ";
        else if (d <= -999_500)
            s = (d - 500_000) / 1_000_000 + " ms";
        else if (d <= 0)
            s = (d - 500) / 1_000 + " \u00b5s";
        else if (d < 999_500)
            s = (d + 500) / 1_000 + " \u00b5s";
        else if (d < 999_500_000)
            s = (d + 500_000) / 1_000_000 + " ms";
        else
            s = (d + 500_000_000) / 1_000_000_000 + " s ";
        // right-align to a width of six characters
        if (s.length() < 6) {
            final StringBuilder sb = new StringBuilder();
            for (int i = s.length(); i < 6; i++)
                sb.append(' ');
            sb.append(s);
            s = sb.toString();
        }
        return s;
    }

    /**
     * Shows textId as the message of a dialog whose only button is OK, with both cancel flags off.
     */
    public static void showResourceDialog(Activity activity, int textId) {
        AlertDialogBuilder alert = new AlertDialogBuilder(activity);
        alert.messageRes(textId);
        alert.cancelable = false;
        alert.canceledOnTouchOutside = false;
        alert.positiveText(R.string.ok);
        alert.show();
    }

    /**
     * Same dialog as showResourceDialog, but with a literal message instead of a resource id.
     */
    public static void showTextDialog(Activity activity, String text) {
        AlertDialogBuilder alert = new AlertDialogBuilder(activity);
        alert.message(text);
        alert.cancelable = false;
        alert.canceledOnTouchOutside = false;
        alert.positiveText(R.string.ok);
        alert.show();
    }

    /**
     * Copies the content behind fileUri into the app cache directory under its display name and
     * returns that path. new File(name).getName() keeps only the final path segment, so the copy
     * lands directly in the cache directory, and a file there with the same name is overwritten.
     * Copy errors are logged and the path is still returned, possibly for a missing or partial
     * file.
     */
    public static String copyUriToCacheFile(FragmentActivity a, Uri fileUri) {
        Cursor r = a.getContentResolver().query(fileUri, null, null, null, null);
        int nameIndex = r.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = r.getColumnIndex(OpenableColumns.SIZE);
        r.moveToFirst();
        String displayName = new File(r.getString(nameIndex)).getName();
        String fileSize = Long.toString(r.getLong(sizeIndex));
        r.close();

        File tempFile = new File(a.getCacheDir(), displayName);
        try (InputStream fis = a.getContentResolver().openInputStream(fileUri);
             FileOutputStream fos = new FileOutputStream(tempFile)) {
            int read = 0;
            int maxBufferSize = 1024 * 1024;
            int bytesAvailable = fis.available();
            // The buffer follows available(), capped at 1 MiB and falling back to 1024 when
            // available() reports zero. 5_000_000 available gives 1_048_576, and 300 gives 300.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            if (bufferSize <= 0)
                bufferSize = 1024;

            final byte[] buffers = new byte[bufferSize];
            while ((read = fis.read(buffers)) != -1) {
                fos.write(buffers, 0, read);
            }
        } catch (Exception ex) {
            Log.e("FileUtils", "Error getting drive file path", ex);
        }
        return tempFile.getPath();
    }
}
