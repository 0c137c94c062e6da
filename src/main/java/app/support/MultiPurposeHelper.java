/*
 * Helpers that share one class: the kind field switches the text from toString and whether enforce
 * demands the main thread. Static methods work out TabLayout indicator rects, check list indices,
 * parse token lists into GeoPoints, convert latitude/longitude to and from UTM northing/easting in
 * zones 31 to 36, read Cache-Control headers and keep one static name-to-CipherSuite map. The
 * finder methods read Otto's per-class caches of annotated methods and bind each method to the
 * given target. applyIndicatorBounds relies on getTabRect, which relies on tabContentSize.
 * registerCipherSuite and lookupCipherSuite fill and read the same map.
 */
package app.support;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import com.squareup.otto.Bus;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.geo.track.TrackPoint;
import app.map.GeoPoint;
import app.upload.UploadLogger;
import geo.utm.Ellipsoid;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
import no.soldetec.ApplicationController;
import util.ListUtils;

/**
 * Helper whose {@link #kind} selects how {@link #enforce(Bus)} and {@link #toString()} behave. It also
 * holds static helpers for grid references, UTM conversion, cache headers, cipher suites and tab
 * indicator bounds.
 */
public class MultiPurposeHelper implements t7.HandlerFinder, com.squareup.otto.ThreadEnforcer {
    /**
     * Selects behaviour: kind 10 lets enforce() run on any thread, kind 25 gives toString() a fixed
     * text, and every other kind falls back to the defaults.
     */
    public int kind;

    public MultiPurposeHelper(int kind) {
        this.kind = kind;
    }

    // The second argument only gives this constructor its own signature.
    public MultiPurposeHelper(int kind, int marker) {
        this(kind);
    }

    /**
     * Extent of the tab's visible children (its text, icon or custom view) across or down the
     * tab, as TabLayout's own tab view measures its content.
     */
    private static int tabContentSize(android.view.ViewGroup tab, boolean horizontal) {
        // initialized records whether a visible child has been seen, so the first visible child
        // sets start and end outright instead of being compared with the zero defaults.
        boolean initialized = false;
        int start = 0;
        int end = 0;
        for (int i = 0; i < tab.getChildCount(); i++) {
            View child = tab.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                int childStart = horizontal ? child.getLeft() : child.getTop();
                int childEnd = horizontal ? child.getRight() : child.getBottom();
                start = initialized ? Math.min(start, childStart) : childStart;
                end = initialized ? Math.max(end, childEnd) : childEnd;
                initialized = true;
            }
        }
        // Example: visible children spanning 10–50 and 20–70 give start 10, end 70 and size 60.
        // Hidden or gone children are skipped, and a tab with no visible child gives 0.
        return end - start;
    }

    /**
     * A null view yields an empty RectF. When the indicator is not full width and the view is a TabView, the
     * rect is centred on the view and sized to its content. Otherwise it is the view's own bounds.
     */
    public static RectF getTabRect(TabLayout tabLayout, View view) {
        if (view == null) {
            return new RectF();
        }
        if (!tabLayout.isTabIndicatorFullWidth() && (view instanceof TabLayout.TabView)) {
            int viewContentWidth = tabContentSize((android.view.ViewGroup) view, true);
            int viewContentHeight = tabContentSize((android.view.ViewGroup) view, false);
            int minHeightTouchTarget = (int) com.google.android.material.internal.ViewUtils.dpToPx(view.getContext(), 24);
            // The content width is raised to at least the value dpToPx returns for 24; the
            // content height is not raised.
            if (viewContentWidth < minHeightTouchTarget) {
                viewContentWidth = minHeightTouchTarget;
            }
            // The rect is centred on the view's midpoint in its parent: left 100, right 300, top
            // 0, bottom 48 and content 80 by 20 give centre (200, 24) and a rect from (160, 14) to
            // (240, 34).
            int viewContentBottom = (view.getTop() + view.getBottom()) / 2;
            int viewContentLeft = (view.getLeft() + view.getRight()) / 2;
            // Halving by integer division drops an odd pixel: content width 81 gives half-width 40
            // and a rect 80 wide.
            int height = viewContentHeight / 2;
            int width = viewContentWidth / 2;
            return new RectF(viewContentLeft - width, viewContentBottom - height, viewContentLeft + width, viewContentBottom + height);
        }
        // Full-width indicators and views that are not TabViews use the view's own bounds, in its
        // parent's coordinates.
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Accepts 0 to size - 1, the range of existing elements: with size 3, index 3 or any negative
     * index throws IndexOutOfBoundsException, and with size 0 every index throws.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(ListUtils.formatIndexMessage("index: ", index, ", size: ", size));
        }
    }

    /**
     * Lets index equal size, the slot just past the last element: with size 3, indices 0 to 3 pass
     * and 4 throws, and with size 0 only index 0 passes.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(ListUtils.formatIndexMessage("index: ", index, ", size: ", size));
        }
    }

    /** Parses a list of zone, letter code and two coordinate strings into a {@link GeoPoint}. */
    public static GeoPoint parseUtmEntry(ArrayList input) {
        // The two coordinate entries sit at offset + 1 and offset + 2. offset is 1 when zone and
        // letters are separate entries and 0 when they share the first entry.
        int offset;
        int zone;
        String letters;
        // Four entries are read as zone, letters, coordinate, coordinate. Any other size is read
        // as a combined zone-and-letters entry followed by two coordinates, so entries past the
        // third are ignored.
        if (input.size() == 4) {
            offset = 1;
            zone = Integer.parseInt((String) input.get(0));
            String upperCase = ((String) input.get(1)).toUpperCase(Locale.ROOT);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            letters = upperCase;
        } else {
            // The first entry holds the zone followed by a three-letter code
            String zoneText = ((String) input.get(0)).substring(0, ((String) input.get(0)).length() - 3);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(zoneText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            // Example: "32ABC" gives zone text "32" and code "ABC". A first entry shorter than
            // three characters makes substring throw, and a non-numeric zone makes parseInt throw
            // NumberFormatException.
            zone = Integer.parseInt(zoneText);
            String codeText = ((String) input.get(0)).substring(((String) input.get(0)).length() - 3);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(codeText, "this as java.lang.String).substring(startIndex)");
            String upperCode = codeText.toUpperCase(Locale.ROOT);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCode, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            letters = upperCode;
            offset = 0;
        }
        // The coordinate strings are passed on unparsed: input[2] and input[3] with four entries,
        // otherwise input[1] and input[2].
        return GridConverter.fromMgrs(new UploadLogger(zone, letters, (String) input.get(offset + 1), (String) input.get(offset + 2)));
    }

    /** Parses a list of zone with letter and two coordinate values into a {@link GeoPoint}. */
    public static GeoPoint parseLatLonEntry(ArrayList input) {
        // offset is 1 when the zone and its letter are separate entries (four entries) and 0 when
        // they are joined in the first entry.
        int offset = input.size() == 4 ? 1 : 0;

        String upperCase = ((String) input.get(offset)).toUpperCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        // The zone letter is the last character of the entry at offset, upper-cased, so it comes
        // from the joined first entry or from the separate letter entry.
        char zoneLetter = kotlin.text.StringsKt.last(upperCase);
        // Cutting at length - 1 + offset drops the trailing letter only when offset is 0: "33w"
        // gives "33", while a separate "33" entry is kept whole.
        String zoneText = ((String) input.get(0)).substring(0, ((String) input.get(0)).length() - 1 + offset);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(zoneText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        int zone = Integer.parseInt(zoneText);
        double easting;
        double northing;
        // A seven-character first coordinate entry puts easting first; any other length takes the
        // two coordinates as northing then easting.
        if (((String) input.get(offset + 1)).length() == 7) {
            easting = Double.parseDouble((String) input.get(offset + 1));
            northing = Double.parseDouble((String) input.get(offset + 2));
        } else {
            easting = Double.parseDouble((String) input.get(offset + 2));
            northing = Double.parseDouble((String) input.get(offset + 1));
        }
        return GridConverter.toLatLon(new UtmCoordinate(easting, northing, zoneLetter, zone), 23);
    }

    public static MultiPurposeHelper getSharedInstance() {
        // Reads the tileCache of the sync state in the application controller's service registry
        // on each call, so the caller gets whatever instance is stored there at that moment.
        return ApplicationController.instance.getServiceRegistry().syncState.tileCache;
    }

    public static okhttp3.CacheControl parseCacheControl(okhttp3.Headers headers) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(headers, "headers");
        int size = headers.size();
        // The raw value is kept only for a single Cache-Control header and no Pragma header
        boolean canUseHeaderValue = true;
        String headerValue = null;
        boolean noCache = false;
        boolean noStore = false;
        int maxAgeSeconds = -1;
        int sMaxAgeSeconds = -1;
        boolean isPrivate = false;
        boolean isPublic = false;
        boolean mustRevalidate = false;
        int maxStaleSeconds = -1;
        int minFreshSeconds = -1;
        boolean onlyIfCached = false;
        boolean noTransform = false;
        boolean immutable = false;
        for (int index = 0; index < size; index++) {
            String name = headers.name(index);
            String value = headers.value(index);
            if (kotlin.text.StringsKt.equals(name, "Cache-Control", true)) {
                if (headerValue == null) {
                    headerValue = value;
                } else {
                    canUseHeaderValue = false;
                }
            } else {
                if (!kotlin.text.StringsKt.equals(name, "Pragma", true)) {
                    // Headers with other names are skipped entirely and leave canUseHeaderValue
                    // untouched.
                    continue;
                }
                canUseHeaderValue = false;
            }
            // pos marks the start of the next directive in this value. Each pass of the while loop
            // consumes one directive and its optional parameter.
            int pos = 0;
            while (pos < value.length()) {
                int length = value.length();
                int location = pos;
                // Scans forward to the first '=', ',' or ';', and location stops there or at the
                // value's length.
                while (true) {
                    if (location >= length) {
                        location = value.length();
                        break;
                    }
                    if (kotlin.text.StringsKt.contains("=,;", value.charAt(location), false)) {
                        break;
                    }
                    location++;
                }
                String directiveText = value.substring(pos, location);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(directiveText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                // The name is trimmed, so " max-age" and "max-age" match alike.
                String directive = kotlin.text.StringsKt.trim(directiveText).toString();
                String parameter;
                // Only an '=' brings a parameter. A ',', a ';' or the end of the value means the
                // directive has none.
                if (location != value.length() && value.charAt(location) != ',' && value.charAt(location) != ';') {
                    location++;
                    byte[] sharedBytes = okhttp3.internal.Util.EMPTY_BYTE_ARRAY;
                    int length1 = value.length();
                    // Skip spaces and tabs after '='
                    while (true) {
                        if (location >= length1) {
                            location = value.length();
                            break;
                        }
                        char charAt = value.charAt(location);
                        if (charAt != ' ' && charAt != '\t') {
                            break;
                        }
                        location++;
                    }
                    // A quoted parameter runs to the next '"' (or the end of the value when there is
                    // none), and pos moves past that quote. The
                    // separator that follows then yields an empty directive, which matches
                    // nothing.
                    if (location < value.length() && value.charAt(location) == '"') {
                        location++;
                        int closingQuote = kotlin.text.StringsKt.indexOf(value, '"', location, false);
                        if (closingQuote == -1) {
                            closingQuote = value.length();
                        }
                        parameter = value.substring(location, closingQuote);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(parameter, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                        pos = closingQuote + 1;
                    } else {
                        int length2 = value.length();
                        // An unquoted parameter runs to the next ',' or ';' and pos stays on that
                        // separator, so the next pass first reads an empty directive.
                        pos = location;
                        while (true) {
                            if (pos >= length2) {
                                pos = value.length();
                                break;
                            }
                            if (kotlin.text.StringsKt.contains(",;", value.charAt(pos), false)) {
                                break;
                            }
                            pos++;
                        }
                        String parameterText = value.substring(location, pos);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(parameterText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                        parameter = kotlin.text.StringsKt.trim(parameterText).toString();
                    }
                } else {
                    // Stepping past the separator starts the next directive after it. At the end
                    // of the value this moves pos one beyond the length, which ends the while
                    // loop.
                    location++;
                    pos = location;
                    parameter = null;
                }
                // Names match ignoring case and unknown names are passed over. Example:
                // "max-age=60, no-cache" gives max-age with "60", then an empty directive from the
                // comma, then no-cache, leaving maxAgeSeconds 60 and noCache true.
                if (kotlin.text.StringsKt.equals("no-cache", directive, true)) {
                    noCache = true;
                } else if (kotlin.text.StringsKt.equals("no-store", directive, true)) {
                    noStore = true;
                } else if (kotlin.text.StringsKt.equals("max-age", directive, true)) {
                    // A missing or unparsable parameter gives the fallback -1.
                    maxAgeSeconds = okhttp3.internal.Util.toNonNegativeInt(parameter, -1);
                } else if (kotlin.text.StringsKt.equals("s-maxage", directive, true)) {
                    sMaxAgeSeconds = okhttp3.internal.Util.toNonNegativeInt(parameter, -1);
                } else if (kotlin.text.StringsKt.equals("private", directive, true)) {
                    isPrivate = true;
                } else if (kotlin.text.StringsKt.equals("public", directive, true)) {
                    isPublic = true;
                } else if (kotlin.text.StringsKt.equals("must-revalidate", directive, true)) {
                    mustRevalidate = true;
                } else if (kotlin.text.StringsKt.equals("max-stale", directive, true)) {
                    // max-stale passes Integer.MAX_VALUE to toNonNegativeInt where the other numeric
                    // directives pass -1. A field still at -1 means its directive never appeared.
                    maxStaleSeconds = okhttp3.internal.Util.toNonNegativeInt(parameter, Integer.MAX_VALUE);
                } else if (kotlin.text.StringsKt.equals("min-fresh", directive, true)) {
                    minFreshSeconds = okhttp3.internal.Util.toNonNegativeInt(parameter, -1);
                } else if (kotlin.text.StringsKt.equals("only-if-cached", directive, true)) {
                    onlyIfCached = true;
                } else if (kotlin.text.StringsKt.equals("no-transform", directive, true)) {
                    noTransform = true;
                } else if (kotlin.text.StringsKt.equals("immutable", directive, true)) {
                    immutable = true;
                }
            }
        }
        String rawHeaderValue = canUseHeaderValue ? headerValue : null;
        // CacheControl's constructor is private: parse reads the same directives from the headers.
        return okhttp3.CacheControl.parse(headers);
    }

    public static TrackPoint toUtm(double lat, double lon, int utmZone) {
        // Dividing by 57.29577951308232, the number of degrees in a radian, turns both angles into
        // radians.
        double br = lat / 57.29577951308232;
        double l = lon / 57.29577951308232;
        // Latitude and longitude are checked before the zone, so a bad latitude is reported even
        // when the zone is also out of range.
        if (lat < 0.0 || lat > 78.99) {
            throw new InvalidParameterException("Angitt br:" + lat + ", må være mellom 0.0 og 78.99");
        }
        // -10.8 - 46.5°
        if (lon < -10.8 || lon > 46.5) {
            throw new InvalidParameterException("Angitt ln:" + lon + ", må være mellom -10.8 og 46.5");
        }
        if (utmZone < 31 || utmZone > 36) {
            throw new InvalidParameterException(ListUtils.formatParamMessage("Angitt tilsone:", utmZone, ", må være mellom 31 og 36"));
        }
        if (!(l > -0.19198621771937624) || !(l < 0.8203047484373349)) {
            throw new InvalidParameterException("l:" + l + ", utenfor lovlig område.");
        }

        if (utmZone == 0) {
            // Casting to int so as to truncate
            utmZone = (int) ((l * 57.29577951308232 + 183.0) / 6.0 + 0.5);
        }

        // dl is the longitude measured from the zone's central meridian, at 6 × zone - 183
        // degrees: zone 32 has its meridian at 9°, so longitude 10° gives a dl of 1° in radians.
        double dl = (183.0 - utmZone * 6.0) / 57.29577951308232 + l;
        double e = Math.sqrt(0.00669437999013);
        double tan = Math.tan(br / 2.0 + 0.7853981633974483);
        // Conformal latitude of the ellipsoid with e as eccentricity. The tan term is tan(45° +
        // latitude/2), and subtracting π/2 after doubling the atan completes the formula.
        double conformalLat = Math.atan(Math.pow((1.0 - Math.sin(br) * e) / (Math.sin(br) * e + 1.0), e / 2.0) * tan)
                * 2.0 - 1.5707963267948966;
        // xi and eta are the transverse Mercator coordinates on the conformal sphere. Their
        // doubled, quadrupled and sextupled copies feed the three series terms below.
        double xi = Math.atan(Math.tan(conformalLat) / Math.cos(dl));
        double xi2 = xi + xi;
        double xi4 = xi2 + xi2;
        double xi6 = xi2 + xi4;
        double cos = Math.cos(conformalLat);
        double sinTerm = Math.sin(dl) * cos;
        double eta = Math.log((sinTerm + 1.0) / (1.0 - sinTerm)) * 0.5;
        double eta2 = eta + eta;
        double eta4 = eta2 + eta2;
        double eta6 = eta2 + eta4;
        // Northing is the xi term scaled by 6.367449145810033E06 plus three corrections in
        // sin(2xi), sin(4xi) and sin(6xi), each weighted by cosh of the matching eta multiple.
        // Easting mirrors this with cos and sinh.
        double northTerm1 = Math.sin(xi2) * 5334.214752039315;
        double northTerm2 = Math.cosh(eta2) * northTerm1 + xi * 6.367449145810033E06;
        double northTerm3 = Math.sin(xi4) * 4.8447152664788735;
        double northTerm4 = Math.cosh(eta4) * northTerm3 + northTerm2;
        double northTerm5 = Math.sin(xi6) * 0.007637470355157207;
        double northing = Math.cosh(eta6) * northTerm5 + northTerm4;
        double eastTerm1 = Math.cos(xi2) * 5334.214752039315;
        double eastTerm2 = Math.sinh(eta2) * eastTerm1 + 6.367449145810033E06 * eta;
        double eastTerm3 = Math.cos(xi4) * 4.8447152664788735;
        double eastTerm4 = Math.sinh(eta4) * eastTerm3 + eastTerm2;
        double eastTerm5 = Math.cos(xi6) * 0.007637470355157207;
        double easting = Math.sinh(eta6) * eastTerm5 + eastTerm4;

        TrackPoint result = new TrackPoint();
        // Applies the UTM scale factor 0.9996, a northing offset of 0.0 and a 500000 false
        // easting. The northing goes into distance, the easting into correction and the zone into
        // count.
        result.distance = northing * 0.9996 + 0.0;
        result.correction = easting * 0.9996 + 500000.0;
        result.count = utmZone;
        return result;
    }

    public static Ellipsoid toLatLon(double y, double x, int utmZone) {
        // y is the northing and x the easting, matching what toUtm stores in distance and
        // correction.
        if (utmZone < 31 || utmZone > 36) {
            throw new InvalidParameterException(ListUtils.formatParamMessage("Angitt sone:", utmZone, ", må være mellom 31 og 36"));
        }
        // Removes the false easting and the scale factor, then divides by the constant that toUtm
        // multiplies by, which brings both values back to the xi/eta scale.
        double y1 = (y - 0.0) / 0.9996 / 6.367449145810033E06;
        double x1 = (x - 500000.0) / 0.9996 / 6.367449145810033E06;
        double y2 = y1 + y1;
        double x2 = x1 + x1;
        double y4 = y2 + y2;
        double x4 = x2 + x2;
        double y6 = y2 + y4;
        double x6 = x2 + x4;
        // The inverse series subtracts three sin/cos correction terms from the normalised
        // coordinates, mirroring the forward series in toUtm.
        double sinTerm1 = Math.sin(y2) * 0.0008377321667932536;
        double xi1 = y1 - Math.cosh(x2) * sinTerm1;
        double sinTerm2 = Math.sin(y4) * 5.905902900009417e-08;
        double xi2 = xi1 - Math.cosh(x4) * sinTerm2;
        double sinTerm3 = Math.sin(y6) * 1.6685713593796097e-10;
        double xi = xi2 - Math.cosh(x6) * sinTerm3;
        double cosTerm1 = Math.cos(y2) * 0.0008377321667932536;
        double eta1 = x1 - Math.sinh(x2) * cosTerm1;
        double cosTerm2 = Math.cos(y4) * 5.905902900009417e-08;
        double eta2 = eta1 - Math.sinh(x4) * cosTerm2;
        double cosTerm3 = Math.cos(y6) * 1.6685713593796097e-10;
        // Example: easting 500000 gives x1 = 0, so every eta term is 0, conformalLat and dl are 0,
        // and the longitude returned is the zone's central meridian, 9° for zone 32.
        double conformalLat = Math.atan(Math.exp(eta2 - Math.sinh(x6) * cosTerm3)) * 2.0 - 1.5707963267948966;
        double dl = Math.atan(Math.tan(conformalLat) / Math.cos(xi));
        double sinXi = Math.sin(xi);
        double cosXi = Math.cos(xi);
        double cosProduct = Math.cos(dl) * cosXi;
        double tanLat = Math.tan(conformalLat);
        // lat0 is the latitude on the sphere, and with dl 0 it equals xi. lat1, lat2 and b add the
        // sin(2φ), sin(4φ) and sin(6φ) terms that give the ellipsoidal latitude.
        double lat0 = Math.atan(sinXi / (Math.sin(dl) * tanLat + cosProduct));
        double lat1 = Math.sin(2.0 * lat0) * 0.0033565514961774526 + lat0;
        double lat2 = Math.sin(4.0 * lat0) * 6.571895821210429e-06 + lat1;
        double b = Math.sin(lat0 * 6.0) * 1.758870515298977e-08 + lat2;
        double l = (utmZone * 6.0 + dl * 57.29577951308232 - 183.0) / 57.29577951308232;

        // The longitude range is checked on the computed result, so an out-of-range position
        // throws instead of being returned.
        if (!(l > -0.19198621771937624) || !(l < 0.8203047484373349)) {
            throw new InvalidParameterException("Utenfor gyldig område. Br må være mellom 0.0 og 78.9 grader, Ln må være mellom -10.8 og 46.5 grader");
        }
        // The Ellipsoid takes latitude first, then longitude, both in degrees.
        return new Ellipsoid(b * 57.29577951308232, l * 57.29577951308232);
    }

    // Get all the producers by type.
    public final HashMap findAllProducers(Object target) {
        ConcurrentHashMap cache = t7.AnnotatedHandlerFinder.PRODUCERS_CACHE;
        Class targetClass = target.getClass();
        HashMap result = new HashMap<>();
        // On a cache hit the stored producer map is used. On a miss, loadAnnotatedMethods fills a
        // new map with producers, plus a second new map for subscribers that this method does not
        // read.
        Map producers = (Map) t7.AnnotatedHandlerFinder.PRODUCERS_CACHE.get(targetClass);
        if (producers == null) {
            HashMap loaded = new HashMap<>();
            producers = loaded;
            t7.AnnotatedHandlerFinder.loadAnnotatedMethods(targetClass, loaded, new HashMap<>());
        }

        if (!producers.isEmpty()) {
            // Each producer method is bound to target as an EventProducer under the same key. The
            // result is a new map, empty when the class has no producers.
            for (Map.Entry entry : (Set<Map.Entry>) producers.entrySet()) {
                t7.EventProducer producer = new t7.EventProducer(target, (Method) entry.getValue());
                result.put(entry.getKey(), producer);
            }
        }

        return result;
    }

    // Get all the subscribers by type.
    public final HashMap findAllSubscribers(Object target) {
        ConcurrentHashMap cache = t7.AnnotatedHandlerFinder.PRODUCERS_CACHE;
        Class targetClass = target.getClass();
        HashMap result = new HashMap<>();
        // This is the producer lookup again, run against SUBSCRIBERS_CACHE, with the new map
        // passed in the subscriber position of loadAnnotatedMethods.
        Map methods = (Map) t7.AnnotatedHandlerFinder.SUBSCRIBERS_CACHE.get(targetClass);
        if (methods == null) {
            HashMap loaded = new HashMap<>();
            methods = loaded;
            t7.AnnotatedHandlerFinder.loadAnnotatedMethods(targetClass, new HashMap<>(), loaded);
        }
        if (!methods.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) methods.entrySet()) {
                // A key can have several subscriber methods, so each key gets its own new set of
                // EventHandlers bound to target.
                HashSet eventSubscribers = new HashSet<>();
                for (Method method : (Set<Method>) entry.getValue()) {
                    eventSubscribers.add(new t7.EventHandler(target, method));
                }
                result.put(entry.getKey(), eventSubscribers);
            }
        }
        return result;
    }

    public boolean isSupported(int sourceType) {
        // Every source type is reported as unsupported.
        return false;
    }

    public static okhttp3.CipherSuite registerCipherSuite(MultiPurposeHelper helper, String javaName) {
        // The suite from forJavaName is stored under the same name, replacing any earlier entry,
        // so lookupCipherSuite then finds it with its first lookup.
        okhttp3.CipherSuite result = okhttp3.CipherSuite.forJavaName(javaName);
        cipherSuites.put(javaName, result);
        return result;
    }

    // The shared map of cipher suites by name (OkHttp keeps its own map private).
    private static final LinkedHashMap cipherSuites = new LinkedHashMap();

    // Looks up a cipher suite, also under its TLS_/SSL_ counterpart, and caches it under the given name.
    public final synchronized okhttp3.CipherSuite lookupCipherSuite(String javaName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(javaName, "javaName");
        LinkedHashMap suites = cipherSuites;
        okhttp3.CipherSuite suite = (okhttp3.CipherSuite) suites.get(javaName);
        // Example: "TLS_X" missing from the map is tried as "SSL_X". If that name is found, its
        // suite is returned and also stored under "TLS_X", so the next call hits at once. A name
        // with neither prefix is looked up under itself twice before forJavaName creates the
        // suite.
        if (suite == null) {
            String alternateName;
            if (kotlin.text.StringsKt.startsWith(javaName, "TLS_", false)) {
                String rest = javaName.substring(4);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
                alternateName = "SSL_".concat(rest);
            } else if (kotlin.text.StringsKt.startsWith(javaName, "SSL_", false)) {
                String rest = javaName.substring(4);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
                alternateName = "TLS_".concat(rest);
            } else {
                alternateName = javaName;
            }
            suite = (okhttp3.CipherSuite) suites.get(alternateName);
            if (suite == null) {
                suite = okhttp3.CipherSuite.forJavaName(javaName);
            }
            // Every miss leaves an entry under the requested name, whichever way the suite was
            // found.
            suites.put(javaName, suite);
        }
        return suite;
    }

    /**
     * Left and right come from AnimationUtils.lerp with fraction and the two tab rects, and are truncated to
     * int. Top and bottom are kept from the indicator's current bounds.
     */
    public void applyIndicatorBounds(TabLayout tabLayout, View startView, View endView, float fraction, Drawable tabSelectedIndicator) {
        // A null view gives an empty rect, so its edges count as 0.
        RectF left = getTabRect(tabLayout, startView);
        RectF endRect = getTabRect(tabLayout, endView);

        // Example: fraction 0.5 with a start tab spanning 100–200 and an end tab spanning 300–400
        // gives edges 200 and 300. Fraction 0 keeps the start edges and 1 gives the end edges.
        tabSelectedIndicator.setBounds(com.google.android.material.animation.AnimationUtils.lerp((int) left.left, (int) endRect.left, fraction), tabSelectedIndicator.getBounds().top, com.google.android.material.animation.AnimationUtils.lerp((int) left.right, (int) endRect.right, fraction), tabSelectedIndicator.getBounds().bottom);
    }

    @Override
    public final String toString() {
        // Only kind 25 replaces the default text, and it returns the fixed string as it stands.
        switch (this.kind) {
            case 25:
                return "\nTransformasjonsklasse utviklet av Statens kartverk.\nKlassen SkEurefTrans inneholder metoden public BrLnResult transUtm2BrLn(double n, double e, int frasone).\nKaster InvalidParameterException dersom input er utenfor gitte grenseverdier.\nGrenseverdiene er spesifisert i dokumentasjonen.Endring siden 1.0 er metode som transformerer til bredde og lengde i grader, minutter og desimalsekunder samt gir ut ellh.\nNytt i versjon 1.3 er mulighet for å transformere direkte fra XYZ til Utm med ellH med metoden:\nUtmEllHResult transXyz2UtmEllH(double x, double y, double z, int tilsone)\nVersjon 1.4 2014.12.15";
            default:
                return super.toString();
        }
    }

    // Kind 10 allows any thread; every other kind requires the main thread.
    public final void enforce(Bus eventBus) {
        switch (this.kind) {
            case 10:
                return;
            default:
                // Looper.myLooper() is null on a thread without a looper, and null also differs
                // from the main looper, so the call throws with "null" in the message.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("Event bus " + eventBus + " accessed from non-main thread " + Looper.myLooper());
                }
                return;
        }
    }
}
