/*
 * Acts as a single callback object whose behaviour is picked by the integer kind, with two untyped
 * slots, owner and payload, that each kind reads as different types. With kind 27, payload holds a
 * list of Joda-Time printer/parser pairs that the append methods fill, and owner caches the
 * builder that buildParser assembles from them; toFormatter and toParser read that cache. Any
 * other kind built through the single-int constructor holds a dot-separated DecimalFormat and an
 * OkHttp client for the synchronous height and place-name lookup in fetchCrosshairInfo. The
 * listener methods switch on kind to route dialog, list, export and button events into the
 * activity or fragment held in owner. Kind 10 hands itself to a kind-9 instance, so a delete
 * confirmed in onSelectionChanged finishes in onExportFinished.
 */
package app.callback2;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.category.CategoryItem;
import app.category.DeleteCallback;
import app.category.DigiThemeRegListFragment;
import app.category.RecordDraft;
import app.alnozo.BucketSelectionDialog;
import app.dialog.AddCustomMapDialog;
import app.geometry.Coordinate;
import app.gpx.ExportCallback;
import app.list.MapLayerListener;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.buttons.MapMenuButton;
import app.map.buttons.ScaleMapButton;
import app.map.gesture.MenuActionListener;
import app.map.overlay.FeatureHit;
import app.mapbuttons.ExpandListener;
import app.markers.Poi;
import app.markers.PoiController;
import app.ui.mapbuttons.TrackFormButton;
import app.refresh.RefreshListener;
import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;
import app.selection.SelectionTextListener;
import app.storage.FamilyMember;
import app.storage.RegisteredVisitedDao;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.tasks.MapDeleteTask;
import util.StringUtils;
import app.track.TrackInfo;
import app.track.TrackManager;
import app.ui.listeners.DeleteTilesClickListener;
import util.ListUtils;
import adaptive.dialogs.ExportDialogClickListener;
import adaptive.dialogs.ExportDigthemeDialog;
import adaptive.dialogs.ExportTaskType;
import registration.RegistrationListener;
import garvetor.DeleteVisitedTask;
import bratevel.RegisterClickListener;
import bratevel.GarveTorVisitedFragment;
import bratevel.GarvetorProfileFragment;
import tours.TrailMedia;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.AddressSearchActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.PoiListActivity;
import no.soldetec.ui.activities.TrackGraphActivity;
import no.soldetec.ui.activities.TrackListActivity;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.views.layouts.LayoutMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import org.joda.time.DateTimeFieldType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.DateTimePrinter;

/**
 * One class serves many listener interfaces, so each instance answers only the callbacks that its
 * kind and slot contents were set up for; calling another listener method casts owner or payload
 * to a type it does not hold.
 */
public final class CallbackDispatcher implements RefreshListener, ExportCallback, MenuActionListener, SelectionCallback, SelectionTextListener, ExpandListener, RegistrationListener, LayoutMarker {
    /**
     * Kind-dependent data: a DecimalFormat, the pair list for formatter building, or the item,
     * view or activity that a UI callback acts on.
     */
    public Object payload;
    /**
     * Kind-dependent context: the OkHttp client, the cached built formatter (null means rebuild),
     * or the activity, fragment or listener that a callback updates.
     */
    public Object owner;
    public int kind = 0;

    /**
     * Kind 6 has no case of its own in any switch, so every listener method sends it to its
     * default branch.
     */
    public CallbackDispatcher() {
        this(6, 0);
    }

    /**
     * Only kind is stored; the second argument is dropped and both slots stay null.
     */
    public CallbackDispatcher(final int kind, final int unused) {
        this.kind = kind;
    }

    /**
     * The argument is not read; it only picks kind 26, which also has no case of its own and so
     * reaches the default branches.
     */
    public CallbackDispatcher(final ListUtils listUtils) {
        this(26, 0);
    }

    public CallbackDispatcher(final Object ignored) {
        this(11, 0);
    }

    /**
     * Kind 27 gets the empty pair list used by the Joda append methods; every other kind is
     * prepared for fetchCrosshairInfo, with the DecimalFormat in payload and the HTTP client in
     * owner.
     */
    public CallbackDispatcher(final int kind) {
        this.kind = kind;
        if (kind != 27) {
            // The pattern prints at most six fraction digits and drops trailing zeros: 59.9138688
            // gives "59.913869" and 10.0 gives "10".
            payload = new DecimalFormat("#.######");
            owner = new okhttp3.OkHttpClient();
            final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            // Forcing '.' keeps locales with a decimal comma from writing "59,9" into the query
            // string.
            decimalFormatSymbols.setDecimalSeparator('.');
            ((DecimalFormat) payload).setDecimalFormatSymbols(decimalFormatSymbols);
            return;
        }
        payload = new ArrayList();
    }

    /**
     * Generic form used by the UI callbacks: owner is the receiver the callback updates, payload
     * the item it acts on.
     */
    public CallbackDispatcher(final int kind, final Object o, final Object o2) {
        this.kind = kind;
        this.owner = o;
        this.payload = o2;
    }

    /**
     * Compares prefix with charSequence starting at index start and fails early when fewer than
     * prefix.length() characters remain: ("abcdef", 2, "cd") is true and ("abc", 2, "cd") is false
     * because only one character is left. An empty prefix matches whenever start is not past the
     * end.
     */
    public static boolean regionMatches(final CharSequence charSequence, final int start, final String prefix) {
        final int length = prefix.length();
        if (charSequence.length() - start < length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (charSequence.charAt(start + i) != prefix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Characters match if they are equal, equal after upper-casing, or equal after lower-casing
     * their upper-case forms, the same three steps String.regionMatches uses with ignoreCase; the
     * last step covers letters whose upper-case forms differ but fold to the same lower case.
     */
    public static boolean regionMatchesIgnoreCase(final CharSequence charSequence, final int start, final String prefix) {
        final int length = prefix.length();
        if (charSequence.length() - start < length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            final char char1 = charSequence.charAt(start + i);
            final char char2 = prefix.charAt(i);
            if (char1 != char2 && Character.toUpperCase(char1) != Character.toUpperCase(char2) && Character.toLowerCase(Character.toUpperCase(char1)) != Character.toLowerCase(Character.toUpperCase(char2))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pre-decrementing makes the loop run exactly count times: count 3 yields 2, 1, 0 and appends
     * three U+FFFD characters, while zero or a negative count appends nothing.
     */
    public static void appendReplacementChars(final Appendable appendable, int count) throws IOException {
        while (--count >= 0) {
            appendable.append('\ufffd');
        }
    }

    /**
     * Reads the "navn" array and turns each entry into a PlaceInfo holding the first "stedsnavn"
     * spelling, the distance in metres and the object type. Entries with an empty "stedsnavn"
     * array are skipped. A JSON error is logged and ends parsing early, so the caller gets the
     * entries read so far and never null.
     */
    public static ArrayList parsePlaceNames(final String json) {
        final ArrayList<PlaceInfo> list = new ArrayList<PlaceInfo>();
        try {
            final JSONArray names = new JSONObject(json).getJSONArray("navn");
            for (int i = 0; i < names.length(); ++i) {
                final JSONObject jsonObject2 = names.getJSONObject(i);
                final JSONArray jsonArray = jsonObject2.getJSONArray("stedsnavn");
                if (jsonArray.length() > 0) {
                    final PlaceInfo placeInfo = new PlaceInfo();
                    placeInfo.address = jsonArray.getJSONObject(0).getString("skrivemåte");
                    placeInfo.distance = jsonObject2.getInt("meterFraPunkt");
                    placeInfo.category = jsonObject2.getString("navneobjekttype");
                    list.add(placeInfo);
                }
            }
        } catch (JSONException ex) {
            Log.e("HeightProfileLoader", "Exception while performing placename search", ex);
        }
        return list;
    }

    /**
     * Runs only after the user confirmed removing a category. First the shapes that used the
     * category get the fragment's base code, then the category's rows leave the points or tracks
     * table, then the category row itself is deleted. Tracks and the category list reload last so
     * they show the new state. Any type other than "category_poi" is handled as tracks.
     */
    @Override
    public final void onObjectSaved(final String type, final Long id, final boolean confirmed) {
        if (confirmed) {
            if (type.equals("category_poi")) {
                final PointDao pointDao = PointDao.getInstance();
                final String tableName = ((MyDataCategoryFragment) this.owner).form.getTableName();
                final String where = "j.custom_category=" + ((CategoryItem) this.payload).idValue;
                pointDao.updateCodeForShapes(((MyDataCategoryFragment) this.owner).categoryBaseCode, tableName, where);
                RegistrationsDao.getDao(((MyDataCategoryFragment) this.owner).form.getTableName()).deleteFromTable("points", "custom_category=" + ((CategoryItem) this.payload).idValue);
                // Only the point branch refreshes the POI selection; the track branch relies on
                // the loadTracks call below.
                PoiController.getInstance().updateSelection(true, false);
            } else {
                final TrackDao trackDao = TrackDao.getInstance();
                final String tableName = ((MyDataCategoryFragment) this.owner).form.getTableName();
                final String where = "j.custom_category=" + ((CategoryItem) this.payload).idValue;
                trackDao.updateCodeForShapeTable(((MyDataCategoryFragment) this.owner).categoryBaseCode, tableName, where);
                RegistrationsDao.getDao(((MyDataCategoryFragment) this.owner).form.getTableName()).deleteFromTable("tracks", "custom_category=" + ((CategoryItem) this.payload).idValue);
            }
            RegistrationsDao.getDao(((MyDataCategoryFragment) this.owner).categoryTableName).delete("id=" + ((CategoryItem) this.payload).idValue);
            TrackManager.getInstance().loadTracks();
            ((MyDataCategoryFragment) this.owner).loadCategories();
        }
    }

    /**
     * Uses the builder that buildParser assembles or has cached in owner, so repeated calls
     * without a new append do not rebuild it. The result can be print-only or parse-only when only
     * one side is available.
     */
    public final DateTimeFormatter toFormatter() {
        final Object buildParser = buildParser();
        DateTimePrinter inst;
        // A composite can print only when all its parts print, and parse only when all parse.
        // Throws only when neither side is usable.
        if (((DateTimeFormatterBuilder) buildParser).canBuildPrinter()) {
            inst = ((DateTimeFormatterBuilder) buildParser).toPrinter();
        } else {
            inst = null;
        }
        DateTimeParser inst2;
        if (((DateTimeFormatterBuilder) buildParser).canBuildParser()) {
            inst2 = ((DateTimeFormatterBuilder) buildParser).toParser();
        } else {
            inst2 = null;
        }
        if (inst == null && inst2 == null) {
            throw new UnsupportedOperationException("Both printing and parsing not supported");
        }
        return new DateTimeFormatter(inst, inst2);
    }

    /**
     * Unlike toFormatter, this refuses outright when any part cannot parse, even if printing would
     * work.
     */
    public final DateTimeParser toParser() {
        final Object buildParser = buildParser();
        if (((DateTimeFormatterBuilder) buildParser).canBuildParser()) {
            return ((DateTimeFormatterBuilder) buildParser).toParser();
        }
        throw new UnsupportedOperationException("Parsing is not supported");
    }

    /**
     * A maxDigits below minDigits is raised to it, so (field, 3, 1) becomes 3 to 3. The check then
     * rejects a negative minDigits or a maxDigits of zero, so (field, 0, 0) throws. The digits are
     * appended as a fraction of the field.
     */
    public final void appendDigitsStrict(final DateTimeFieldType fieldType, int minDigits, int maxDigits) {
        if (maxDigits < minDigits) {
            maxDigits = minDigits;
        }
        if (minDigits < 0 || maxDigits <= 0) {
            throw new IllegalArgumentException();
        }
        appendNode(new DateTimeFormatterBuilder().appendFraction(fieldType, minDigits, maxDigits));
    }

    /**
     * Same digit-count rules as appendDigitsStrict, but appends a decimal that can carry a sign.
     */
    public final void appendDigitsSigned(final DateTimeFieldType fieldType, int minDigits, int maxDigits) {
        if (maxDigits < minDigits) {
            maxDigits = minDigits;
        }
        if (minDigits < 0 || maxDigits <= 0) {
            throw new IllegalArgumentException();
        }
        if (minDigits <= 1) {
            appendNode(new DateTimeFormatterBuilder().appendSignedDecimal(fieldType, minDigits, maxDigits));
            return;
        }
        appendNode(new DateTimeFormatterBuilder().appendSignedDecimal(fieldType, minDigits, maxDigits));
    }

    /**
     * Same digit-count rules as appendDigitsStrict, but appends an unsigned decimal.
     */
    public final void appendDigitsRange(final DateTimeFieldType fieldType, int minDigits, int maxDigits) {
        if (maxDigits < minDigits) {
            maxDigits = minDigits;
        }
        if (minDigits < 0 || maxDigits <= 0) {
            throw new IllegalArgumentException();
        }
        if (minDigits <= 1) {
            appendNode(new DateTimeFormatterBuilder().appendDecimal(fieldType, minDigits, maxDigits));
            return;
        }
        appendNode(new DateTimeFormatterBuilder().appendDecimal(fieldType, minDigits, maxDigits));
    }

    /**
     * Appends a decimal with exactly digits digits; zero or a negative count is rejected.
     */
    public final void appendFixedDigits(final DateTimeFieldType fieldType, final int digits) {
        if (digits <= 0) {
            throw new IllegalArgumentException(StringUtils.concatInt("Illegal number of digits: ", digits));
        }
        appendNode(new DateTimeFormatterBuilder().appendFixedDecimal(fieldType, digits));
    }

    public final void appendText(final DateTimeFieldType fieldType) {
        appendNode(new DateTimeFormatterBuilder().appendText(fieldType));
    }

    /**
     * Stores the formatter's printer and parser as one pair, so a formatter that only prints or
     * only parses leaves that pair's other half null.
     */
    public final void appendFormatter(final DateTimeFormatter formatter) {
        if (formatter == null) {
            throw new IllegalArgumentException("No formatter supplied");
        }
        appendNodePair(formatter.getPrinter(), formatter.getParser());
    }

    public final void appendLiteral(final char c) {
        appendNode(new DateTimeFormatterBuilder().appendLiteral(c));
    }

    /**
     * An empty string appends nothing; a single character goes through the char overload of
     * appendLiteral.
     */
    public final void appendLiteralString(final String s) {
        final int length = s.length();
        if (length == 0) {
            return;
        }
        if (length != 1) {
            appendNode(new DateTimeFormatterBuilder().appendLiteral(s));
            return;
        }
        appendNode(new DateTimeFormatterBuilder().appendLiteral(s.charAt(0)));
    }

    /**
     * The same builder is stored as both halves, and buildParser treats a pair of identical
     * objects as a full formatter node. Clearing owner drops the cached build so the next
     * toFormatter or toParser includes this node.
     */
    public final void appendNode(final Object o) {
        this.owner = null;
        ((ArrayList) this.payload).add(o);
        ((ArrayList) this.payload).add(o);
    }

    /**
     * A null half marks the pair as printer-only or parser-only when buildParser assembles the
     * composite.
     */
    public final void appendNodePair(final DateTimePrinter internalPrinter, final DateTimeParser internalParser) {
        this.owner = null;
        ((ArrayList) this.payload).add(internalPrinter);
        ((ArrayList) this.payload).add(internalParser);
    }

    /**
     * A single parser is appended as a parse-only pair. For longer arrays every element but the
     * last must be non-null, while the last may be null, and the copy is wrapped in one builder
     * offering the parsers as alternatives.
     */
    public final void appendParsers(final DateTimeParser[] array) {
        final int length = array.length;
        if (length == 1) {
            final DateTimeParser dateTimeParser = array[0];
            if (dateTimeParser == null) {
                throw new IllegalArgumentException("No parser supplied");
            }
            appendNodePair(null, dateTimeParser);
            return;
        } else {
            final DateTimeParser[] array2 = new DateTimeParser[length];
            int i;
            for (i = 0; i < length - 1; ++i) {
                if ((array2[i] = array[i]) == null) {
                    throw new IllegalArgumentException("Incomplete parser array");
                }
            }
            array2[i] = array[i];
            appendNodePair(null, new DateTimeFormatterBuilder().append(null, array2).toParser());
            return;
        }
    }

    /**
     * Appending the parser followed by a null last alternative lets the combined parser match
     * nothing, which in Joda makes this element optional.
     */
    public final void appendOptional(final DateTimeParser parser) {
        if (parser == null) {
            throw new IllegalArgumentException("No parser supplied");
        }
        final DateTimeParser[] parsers = {parser, null};
        appendNodePair(null, new DateTimeFormatterBuilder().append(null, parsers).toParser());
    }

    /**
     * Rebuilds only when owner was cleared by an append; the result is cached in owner and is
     * always a DateTimeFormatterBuilder, which is why toFormatter and toParser can cast it.
     */
    final Object buildParser() {
        if (this.owner == null) {
            Object o = null;
            // With exactly one pair, its single usable half is taken. After appendNode(b) the list
            // is [b, b] and b itself is returned; after appendNodePair(p, null) o is p, which is
            // not a builder, so the branch below still wraps it. Two different non-null halves
            // leave o null.
            if (((ArrayList) this.payload).size() == 2) {
                final Object value = ((ArrayList) this.payload).get(0);
                final Object value2 = ((ArrayList) this.payload).get(1);
                if (value != null) {
                    if (value == value2 || value2 == null) {
                        o = value;
                    }
                } else {
                    o = value2;
                }
            }
            // Anything but a lone node goes into a composite builder, pair by pair: a node (the
            // same builder twice) as its formatter, a half pair as printer or parser alone.
            if (!(o instanceof DateTimeFormatterBuilder)) {
                final DateTimeFormatterBuilder composite = new DateTimeFormatterBuilder();
                for (int i = 0; i < ((ArrayList) this.payload).size(); i += 2) {
                    final Object printer = ((ArrayList) this.payload).get(i);
                    final Object parser = ((ArrayList) this.payload).get(i + 1);
                    if (printer == parser) {
                        composite.append(((DateTimeFormatterBuilder) printer).toFormatter());
                    } else if (parser == null) {
                        composite.append((DateTimePrinter) printer);
                    } else if (printer == null) {
                        composite.append((DateTimeParser) parser);
                    } else {
                        composite.append((DateTimePrinter) printer, (DateTimeParser) parser);
                    }
                }
                o = composite;
            }
            this.owner = o;
        }
        return this.owner;
    }

    /**
     * Fetches the terrain height for the point and, unless heightOnly is set, the nearest place name.
     * The result carries the height (Integer) in payload and the description (String) in owner.
     */
    public final CallbackDispatcher fetchCrosshairInfo(final GeoPoint point, final boolean heightOnly, final boolean ignoreAddresses, final int radius, final int maxResults) {
        // Kind 1 leaves both slots null, so payload stays null whenever the height lookup fails or
        // finds no point, and that null also skips the place-name lookup.
        final CallbackDispatcher result = new CallbackDispatcher(1, 0);
        try {
            // Latitude (y) goes into nord and longitude (x) into ost, both printed through the
            // dot-separated DecimalFormat in this.payload.
            final String url = String.format("https://ws.geonorge.no/hoydedata/v1/punkt?koordsys=4326&nord=%s&ost=%s&geojson=false",
                    ((DecimalFormat) this.payload).format(point.coordinate.y), ((DecimalFormat) this.payload).format(point.coordinate.x));
            final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.get();
            final okhttp3.Request request = requestBuilder.build();
            final okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) this.owner;
            // execute() blocks until the server answers, so this method has to run off Android's
            // main thread.
            final okhttp3.Response response = new okhttp3.internal.connection.RealCall(client, request, false).execute();
            if (response.code() == 200) {
                try {
                    final JSONArray points = new JSONObject(response.body().string()).getJSONArray("punkter");
                    if (points.length() > 0) {
                        final JSONObject jsonObject = points.getJSONObject(0);
                        // The height is rounded to whole metres, so 123.6 becomes 124. The terrain
                        // label with " >" is a fallback description that a place name found below
                        // replaces.
                        result.payload = (int) Math.round(jsonObject.getDouble("z"));
                        result.owner = jsonObject.getString("terreng") + " >";
                    }
                } catch (JSONException ex) {
                    Log.e("HeightProfileLoader", "Exception while performing placename search", ex);
                }
            }
            response.close();
        } catch (Exception ex) {
            Log.e("HeightProfileLoader", "Exception while getting height for crosshair", ex);
        }
        // A place name is looked up only when a height was found and the caller did not ask for
        // height alone.
        if ((Integer) result.payload != null && !heightOnly) {
            try {
                final Coordinate coordinate = point.coordinate;
                // Unlike the height request, these coordinates are appended with plain
                // double-to-string conversion, not the DecimalFormat.
                final String url = "https://ws.geonorge.no/stedsnavn/v1/punkt?&nord=" + coordinate.y + "&ost=" + coordinate.x
                        + "&koordsys=4326&radius=" + radius + "&treffPerSide=" + maxResults
                        + "&side=1&filtrer=navn.meterFraPunkt,navn.stedsnavn.skrivemåte,navn.navneobjekttype";
                final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(url);
                requestBuilder.header("Content-Type", "application/json; UTF-8");
                requestBuilder.get();
                final okhttp3.Request request = requestBuilder.build();
                final okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) this.owner;
                final okhttp3.Response response = new okhttp3.internal.connection.RealCall(client, request, false).execute();
                if (response.code() == 200) {
                    final Iterator iterator = parsePlaceNames(response.body().string()).iterator();
                    PlaceInfo nearestAddress = null;
                    PlaceInfo nearestPlace = null;
                    // The -1 values are only read after a nearest entry of that group exists, so
                    // they never decide a comparison.
                    int addressDistance = -1;
                    int placeDistance = -1;
                    while (iterator.hasNext()) {
                        final PlaceInfo placeInfo = (PlaceInfo) iterator.next();
                        // Address names and all other place types are tracked separately, each
                        // keeping its closest entry; because the comparison uses >=, ties keep the
                        // first entry seen.
                        if ("Adressenavn".equals(placeInfo.category)) {
                            if (nearestAddress != null && placeInfo.distance >= addressDistance) {
                                continue;
                            }
                            addressDistance = placeInfo.distance;
                            nearestAddress = placeInfo;
                            continue;
                        }
                        if (nearestPlace != null && placeInfo.distance >= placeDistance) {
                            continue;
                        }
                        placeDistance = placeInfo.distance;
                        nearestPlace = placeInfo;
                    }
                    // An address wins only if addresses are not ignored, it lies under 10 m away
                    // and it is strictly closer than the nearest place. Address 8 m and place 30 m
                    // gives the address; address 12 m gives the place. With no entries at all,
                    // owner keeps the terrain label.
                    if (nearestAddress != null && nearestPlace != null) {
                        if (!ignoreAddresses && addressDistance < 10 && addressDistance < placeDistance) {
                            result.owner = nearestAddress.address;
                        } else {
                            result.owner = nearestPlace.address;
                        }
                    } else if (nearestPlace != null) {
                        result.owner = nearestPlace.address;
                    } else if (nearestAddress != null) {
                        result.owner = nearestAddress.address;
                    }
                } else {
                    Log.e("HeightProfileLoader", "Failed to get placename");
                    response.close();
                }
            } catch (Exception ex) {
                Log.e("HeightProfileLoader", "Exception while getting placename for crosshair", ex);
            }
        }
        return result;
    }

    /**
     * Starts tracking through the listener in owner, passing the map activity held in payload.
     */
    @Override
    public final void onShow() {
        ((ExportDialogClickListener) this.owner).startTracking((MapActivity) this.payload, true);
    }

    @Override
    public final void onHide() {
    }

    /**
     * n is the index of the chosen option and kind picks the screen it applies to.
     */
    @Override
    public void onItemText(final int n, final CharSequence text) {
        switch (kind) {
            case 12: {
                final AddressSearchActivity activity = (AddressSearchActivity) this.owner;
                // A non-empty municipality number is kept in preferences before the activity
                // closes.
                final String string = activity.municipalityNoTV.getText().toString();
                if (!string.isEmpty()) {
                    activity.preferences.edit().putString("municipalityNo", string).apply();
                }
                final Intent intent = new Intent();
                intent.putExtra("latitude", ((Place) this.payload).latitude);
                intent.putExtra("longitude", ((Place) this.payload).longitude);
                // Options 0, 1 and 2 return result codes 1, 2 and 3 with the place's coordinates,
                // and only option 0 also passes the name. Any other index returns code 0 without
                // data; every path finishes the activity.
                if (n == 0) {
                    intent.putExtra("address", ((Place) this.payload).name);
                    ((AddressSearchActivity) this.owner).setResult(1, intent);
                    AddressSearchActivity.hideKeyboard((AddressSearchActivity) this.owner);
                } else if (n == 1) {
                    ((AddressSearchActivity) this.owner).setResult(2, intent);
                    AddressSearchActivity.hideKeyboard((AddressSearchActivity) this.owner);
                } else if (n == 2) {
                    ((AddressSearchActivity) this.owner).setResult(3, intent);
                    AddressSearchActivity.hideKeyboard((AddressSearchActivity) this.owner);
                } else {
                    ((AddressSearchActivity) this.owner).setResult(0);
                }
                ((AddressSearchActivity) this.owner).finish();
                return;
            }
            case 13: {
                ((MapActivity) this.owner).featureHandler.onFeatureSelected((FeatureHit) ((ArrayList) this.payload).get(n), (MapActivity) this.owner);
                return;
            }
            case 14: {
                // Options 0 and 1 change or delete the POI, mark the list as changed and set
                // result 0 but keep the list open. Options 2 and 3 first make a hidden POI visible
                // and save it so the map can show it, then finish with result 1, or result 2 with
                // coordinates.
                if (n == 0) {
                    final Poi poi = (Poi) this.payload;
                    poi.visible = !poi.visible;
                    ((PoiListActivity) this.owner).poiStore.update(poi);
                    ((PoiListActivity) this.owner).adapter.notifyDataSetChanged();
                    final PoiListActivity activity = (PoiListActivity) this.owner;
                    activity.poisChanged = true;
                    activity.resultIntent.putExtra("hasPoisChanged", true);
                    final PoiListActivity activity2 = (PoiListActivity) this.owner;
                    activity2.setResult(0, activity2.resultIntent);
                } else if (n == 1) {
                    ((PoiListActivity) this.owner).adapter.remove((Poi) this.payload);
                    ((PoiListActivity) this.owner).poiStore.deleteById(((Poi) this.payload).id);
                    ((PoiListActivity) this.owner).adapter.notifyDataSetChanged();
                    final PoiListActivity activity = (PoiListActivity) this.owner;
                    activity.poisChanged = true;
                    activity.resultIntent.putExtra("hasPoisChanged", true);
                    final PoiListActivity activity2 = (PoiListActivity) this.owner;
                    activity2.setResult(0, activity2.resultIntent);
                } else if (n == 2) {
                    final Poi poi = (Poi) this.payload;
                    if (!poi.visible) {
                        poi.visible = true;
                        ((PoiListActivity) this.owner).poiStore.update(poi);
                    }
                    ((PoiListActivity) this.owner).resultIntent.putExtra("WaypointId", ((Poi) this.payload).id);
                    final PoiListActivity activity = (PoiListActivity) this.owner;
                    activity.setResult(1, activity.resultIntent);
                    ((PoiListActivity) this.owner).finish();
                } else if (n == 3) {
                    final Poi poi = (Poi) this.payload;
                    if (!poi.visible) {
                        poi.visible = true;
                        ((PoiListActivity) this.owner).poiStore.update(poi);
                    }
                    ((PoiListActivity) this.owner).resultIntent.putExtra("WaypointId", ((Poi) this.payload).id);
                    ((PoiListActivity) this.owner).resultIntent.putExtra("latitude", ((Poi) this.payload).locationInfo.coordinate.y);
                    ((PoiListActivity) this.owner).resultIntent.putExtra("longitude", ((Poi) this.payload).locationInfo.coordinate.x);
                    final PoiListActivity activity = (PoiListActivity) this.owner;
                    activity.setResult(2, activity.resultIntent);
                    ((PoiListActivity) this.owner).finish();
                }
                return;
            }
            default: {
                final TrackListActivity activity = (TrackListActivity) this.owner;
                final TrackInfo payload = (TrackInfo) this.payload;
                // Option 0 opens the graph view for the track. Options 1 to 3 remember the track
                // path and return result code n to the parent activity when embedded, else to this
                // one. Option 4 deletes the file and clears the remembered selection if it pointed
                // at that file.
                if (n == 0) {
                    final Intent intent = new Intent(activity, TrackGraphActivity.class);
                    intent.putExtra("selectedTrack", payload.file.getAbsolutePath());
                    activity.startActivity(intent);
                } else if (n == 1) {
                    activity.selectedTrack = payload.file.getAbsolutePath();
                    if (activity.getParent() == null) {
                        activity.setResult(1);
                    }
                    else {
                        activity.getParent().setResult(1);
                    }
                    activity.finish();
                } else if (n == 2) {
                    activity.selectedTrack = payload.file.getAbsolutePath();
                    if (activity.getParent() == null) {
                        activity.setResult(2);
                    }
                    else {
                        activity.getParent().setResult(2);
                    }
                    activity.finish();
                } else if (n == 3) {
                    activity.selectedTrack = payload.file.getAbsolutePath();
                    if (activity.getParent() == null) {
                        activity.setResult(3);
                    }
                    else {
                        activity.getParent().setResult(3);
                    }
                    activity.finish();
                } else if (n == 4) {
                    activity.tracks.remove(payload);
                    payload.file.delete();
                    activity.adapter.notifyDataSetChanged();
                    if (payload.file.getAbsolutePath().equals(activity.selectedTrack)) {
                        activity.selectedTrack = "";
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onComplete() {
        final int requestCode = MyDataCategoryFragment.defaultCode;
        Log.d("MyDataCategoryFrg", "Deleting on server");
    }

    @Override
    public final void onExportFinished(final AsyncTask asyncTask, final boolean b, final String errorMessage) {
        final int kind = this.kind;
        final boolean allSucceeded = true;
        switch (kind) {
            case 7: {
                if (b) {
                    // Objects.equals also matches when both ids are null; only the profile being
                    // shown is replaced by the updated member.
                    final GarvetorProfileFragment fragment = ((RegisterClickListener) this.owner).fragment;
                    final Long currentId = fragment.userProfile.id;
                    final FamilyMember member = (FamilyMember) this.payload;
                    if (Objects.equals(currentId, member.id)) {
                        fragment.userProfile = member;
                    }
                }
                else {
                    final GarvetorProfileFragment fragment2 = ((RegisterClickListener) this.owner).fragment;
                    fragment2.loadError = fragment2.getResources().getString(R.string.failed_to_update_family_member_related_data);
                }
                GarvetorProfileFragment.loadTaskFinished(((RegisterClickListener) this.owner).fragment);
                return;
            }
            case 8: {
                if (b) {
                    // On success the stored credentials are reloaded, given the new username from
                    // payload and saved again.
                    final GarveTorCredentials loadCredentials = GarveTorCredentialsDao.getInstance().loadCredentials();
                    loadCredentials.username = (String) this.payload;
                    GarveTorCredentialsDao.getInstance().saveCredentials(loadCredentials);
                }
                else {
                    final GarvetorProfileFragment fragment3 = ((RegisterClickListener) this.owner).fragment;
                    fragment3.loadError = fragment3.getResources().getString(R.string.user_data_failed_to_be_updated);
                }
                GarvetorProfileFragment.loadTaskFinished(((RegisterClickListener) this.owner).fragment);
                return;
            }
            case 9: {
                // owner is the kind-10 dispatcher that started the delete, holding the TrailMedia
                // in its payload and the visited-list fragment in its owner, while payload here is
                // the confirmation dialog.
                if (b) {
                    final RegisteredVisitedDao instance = RegisteredVisitedDao.getInstance();
                    final Long localId = ((TrailMedia) ((CallbackDispatcher) this.owner).payload).source.databaseId;
                    try {
                        final SQLiteDatabase database = instance.database;
                        if (database != null) {
                            database.delete("garvetor_registered_visited", "_id=" + localId, null);
                        }
                    }
                    catch (SQLiteException ex) {
                        Log.e("TTRegVisitedDAO", "Error deleteing registered visited with localId " + localId, ex);
                    }
                    // When no other visited record remains for the same turmaal_id, the target's
                    // form is reloaded, its registeredVisited flag cleared and saved, and the
                    // linked point refreshed so the map stops showing it as visited.
                    if (RegisteredVisitedDao.getInstance().findVisited("turmaal_id=" + ((TrailMedia) ((CallbackDispatcher) this.owner).payload).source.turmaal_id).size() == 0) {
                        final RegistrationsDao dao = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                        final Form formFromTableName = ApplicationController.instance.getServiceRegistry().formStore.getFormFromTableName("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                        dao.populateFormLast("id=" + ((TrailMedia) ((CallbackDispatcher) this.owner).payload).source.turmaal_id, formFromTableName);
                        formFromTableName.getDataField("registeredVisited").setValueBoolean(Boolean.FALSE);
                        dao.updateRegistration(formFromTableName);
                        final Poi findById = PointDao.getInstance().findById(formFromTableName.getShapeId());
                        ApplicationController.instance.getServiceRegistry().syncState.onFeatureSelected(findById, formFromTableName);
                        PoiController.getInstance().saveLater(findById, false);
                    }
                    final GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) ((CallbackDispatcher) this.owner).owner;
                    final SimpleDateFormat dateFormat = GarveTorVisitedFragment.DATE_FORMAT;
                    // The list reloads before the dialog closes; on failure the dialog stays open
                    // and the error is shown as a toast.
                    fragment.startVisitedLoad();
                    ((AlertDialogWrapper) this.payload).dismiss();
                } else {
                    ListUtils.showToast(ApplicationController.instance, errorMessage, Toast.LENGTH_LONG);
                }
                return;
            }
            case 20: {
                // A non-null errorMessage counts as failure whatever b says.
                if (errorMessage != null) {
                    ListUtils.showToast(ApplicationController.instance, "Could not import exisiting maps, please try again", Toast.LENGTH_LONG);
                    ((AddCustomMapDialog) this.owner).closeDialog(false, false);
                } else {
                    ((View) this.payload).findViewById(R.id.screenLoadLayout).setVisibility(View.GONE);
                    ((AddCustomMapDialog) this.owner).screenOne.setVisibility(View.VISIBLE);
                    ((AddCustomMapDialog) this.owner).nextButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                ((ExportDigthemeDialog) this.owner).registrationTasks.remove(asyncTask);
                if (!b) {
                    // A failed update task sets mediaExportStarted and any other failed task sets
                    // exporting; either flag makes showResult receive false.
                    if ((ExportTaskType) this.payload == ExportTaskType.UPDATE_TASKS) {
                        ((ExportDigthemeDialog) this.owner).mediaExportStarted = true;
                    } else {
                        ((ExportDigthemeDialog) this.owner).exporting = true;
                    }
                }
                // Registration tasks run one at a time, each started from the previous one's
                // completion. Only when none remain are all media tasks started together, and only
                // when both queues are empty is the result shown.
                if (((ExportDigthemeDialog) this.owner).registrationTasks.size() > 0) {
                    ((AsyncTask) ((ExportDigthemeDialog) this.owner).registrationTasks.firstElement()).execute(new Void[0]);
                } else if (((ExportDigthemeDialog) this.owner).mediaTasks.size() > 0) {
                    for (AsyncTask mediaTask : (Vector<AsyncTask>) ((ExportDigthemeDialog) this.owner).mediaTasks) {
                        mediaTask.execute(new Void[0]);
                    }
                } else {
                    final ExportDigthemeDialog dialog = (ExportDigthemeDialog) this.owner;
                    dialog.showResult(dialog.mediaExportStarted || dialog.exporting ? false : allSucceeded, false);
                }
                return;
            }
        }
    }

    @Override
    public void onSelectionChanged(final AlertDialogWrapper dialogWrapper, final DialogAction selectionResult) {
        switch (kind) {
            case 10: {
                // The kind-9 callback carries this dispatcher and the dialog, so onExportFinished
                // can reach the TrailMedia, the fragment and the dialog when the delete finishes.
                new DeleteVisitedTask(((TrailMedia) this.payload).source.id, ((TrailMedia) this.payload).source.user_id, new CallbackDispatcher(9, this, dialogWrapper)).execute(new Void[0]);
                return;
            }
            case 16: {
                // The layer to delete comes from the click listener in owner and the activity from
                // payload; the listener's callback is cancelled and the dialog closed without
                // waiting for the task.
                final MapDeleteTask mapDeleteTask = new MapDeleteTask((Activity) this.payload, (MapLayer) ((DeleteTilesClickListener) this.owner).mapLayer);
                mapDeleteTask.callback = new com.google.android.material.bottomappbar.b_2(this, 19);
                mapDeleteTask.execute(new Void[0]);
                final MapLayerListener callback = (MapLayerListener) ((DeleteTilesClickListener) this.owner).callback;
                if (callback != null) {
                    callback.onCancel();
                }
                dialogWrapper.dismiss();
                return;
            }
            case 17: {
                // The tile download is stopped before the layer opens. A MapActivity opens the
                // layer directly; any other activity returns the layer name with result code 100
                // and closes.
                final Intent intent = new Intent((FragmentActivity) this.payload, TileDownloadService.class);
                ((FragmentActivity) this.payload).stopService(intent);
                final FragmentActivity activity = (FragmentActivity) this.payload;
                if (activity instanceof MapActivity) {
                    ((MapActivity) activity).openMapLayer(((MapLayer) ((androidx.appcompat.app.OwnerClickListener) this.owner).owner).name);
                }
                else {
                    final Intent intent2 = new Intent();
                    intent2.putExtra("mapName", ((MapLayer) ((androidx.appcompat.app.OwnerClickListener) this.owner).owner).name);
                    ((FragmentActivity) this.payload).setResult(100, intent2);
                    ((FragmentActivity) this.payload).finish();
                }
                return;
            }
            case 18: {
                // throwUninitialized never returns normally
                StringUtils.throwUninitialized(this.payload);
                throw null;
            }
            case 19: {
                ((TrackFormButton) this.owner).mapView.setLongPanEnabled(false);
                ((TrackFormButton) this.owner).session.addPoint((GeoPoint) this.payload);
                return;
            }
            case 23: {
                // When the item itself is not in the list, the list is searched for the point
                // found by the item's shapeId. The row is removed and the adapter told its
                // position before the record is deleted.
                int index = ((BucketSelectionDialog) this.owner).items.indexOf((CultureHistoryItem) this.payload);
                if (index == -1) {
                    final Poi poi = PointDao.getInstance().findById(((CultureHistoryItem) this.payload).shapeId);
                    index = ((BucketSelectionDialog) this.owner).items.indexOf(poi);
                }
                ((BucketSelectionDialog) this.owner).items.remove(index);
                ((BucketSelectionDialog) this.owner).adapter.notifyItemRemoved(index);
                final Form formFromTableName2 = ApplicationController.instance.getServiceRegistry().formStore.getFormFromTableName("culture_history_form");
                ApplicationController.instance.getServiceRegistry().registrations.deleteForm(formFromTableName2, ((CultureHistoryItem) this.payload).shapeId, ((CultureHistoryItem) this.payload).recordId, true, null);
                return;
            }
            default: {
                // The draft is deleted from the form of the fragment's data table with a
                // DeleteCallback wrapping this dispatcher. A non-null return value is a message
                // and is shown as a toast.
                final Form form = ApplicationController.instance.getServiceRegistry().formStore.getFormFromTableName(((DigiThemeRegListFragment) this.owner).dataTable);
                final long shapeId = ((RecordDraft) this.payload).shapeId;
                final long updatedDate = ((RecordDraft) this.payload).updatedDate;
                final String saveRecord = ApplicationController.instance.getServiceRegistry().registrations.deleteForm(form, shapeId, updatedDate, false, new DeleteCallback(this));
                if (saveRecord != null) {
                    ListUtils.showToast(ApplicationController.instance, saveRecord, Toast.LENGTH_LONG);
                }
                return;
            }
        }
    }

    @Override
    public void onExpandedChanged(final boolean b) {
        // Kind 4 reports to a different MapActivity class with a MapMenuButton; every other kind
        // expects the other MapActivity and a ScaleMapButton.
        switch (kind) {
            case 4:
                ((no.soldetec.norgeskart.MapActivity) this.payload).onButtonExpanded((MapMenuButton) this.owner, b);
                return;
            default:
                ((MapActivity) this.payload).onButtonExpanded((ScaleMapButton) this.owner, b);
                return;
        }
    }
}
