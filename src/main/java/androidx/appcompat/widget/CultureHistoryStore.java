package androidx.appcompat.widget;

import android.location.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.callback2.CultureHistoryItem;
import app.callback2.TrackerModel;
import app.map.GeoPoint;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;

/**
 * The app's culture-history store (an app class, not an AppCompat class).
 * Culture-history items are the points of the "culture_history_form" table: the point (points
 * table, its code is the category code) carries the position, the form record the texts.
 * The registry keeps one instance (kind 5) holding the item picked in a list and its census
 * lists: the apartments, the apartment picked in them and the persons of the item.
 */
public final class CultureHistoryStore {
    public static final String TABLE = "culture_history_form";

    public final int kind;
    /** The item picked last in a culture list or card. */
    public CultureHistoryItem pickedItem;
    /** The apartment (LayerConfig, its tags are the occupants) picked in the apartments list. */
    public Object pickedApartment;
    /** The persons registered at the picked item. */
    public Object persons = new ArrayList();
    /** The apartments of the picked item. */
    public Object apartments = new ArrayList();

    public CultureHistoryStore(int kind) {
        this.kind = kind;
    }

    /** Keeps the item for the census panels opened next; no apartment is picked yet. */
    public final void put(CultureHistoryItem item) {
        this.pickedItem = item;
        this.pickedApartment = null;
    }

    public final void setCurrentItem(CultureHistoryItem item) {
        put(item);
    }

    /**
     * The item of the culture_history_form record with this row id (the form id a populated form
     * reports), with distance and bearing to point when one is given. Null when there is no such
     * record.
     */
    public static CultureHistoryItem b(long schemaId, GeoPoint point) {
        RegistrationsDao dao = RegistrationsDao.getDao(TABLE);
        Record record = dao.findById(schemaId);
        if (record == null) {
            return null;
        }
        Poi poi = PointDao.getInstance().findById(record.getShapeId().longValue());
        return newItem(record, poi, point);
    }

    /**
     * The folder the item's downloaded images are kept in, thumbs/<dataset> in the app's external
     * files folder, as CultureItemAdapter uses it. Null when it can't be made.
     */
    public static File a(CultureHistoryItem item) {
        File base = ApplicationController.instance.getApplicationContext().getExternalFilesDir((String) null);
        if (base == null) {
            return null;
        }
        File dir = new File(base.getAbsolutePath() + "/thumbs/" + item.datasetName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * The culture-history items of one category code (-1: every code), only those of the given
     * point ids when ids is not null, nearest to center first.
     */
    public static ArrayList c(int code, GeoPoint center, List ids) {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT * FROM points WHERE datatable = ?");
        args.add(TABLE);
        if (code > -1) {
            sql.append(" AND code = ?");
            args.add(String.valueOf(code));
        }
        if (ids != null) {
            if (ids.isEmpty()) {
                return new ArrayList();
            }
            sql.append(" AND _id IN (");
            for (int i = 0; i < ids.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(ids.get(i)));
            }
            sql.append(')');
        }
        ArrayList<Poi> points = PointDao.getInstance().queryPoints(sql.toString(), args.toArray(new String[0]));

        RegistrationsDao dao = RegistrationsDao.getDao(TABLE);
        ArrayList<CultureHistoryItem> items = new ArrayList<CultureHistoryItem>();
        for (Poi poi : points) {
            Record record = dao.findByShapeId(poi.id);
            if (record != null) {
                items.add(newItem(record, poi, center));
            }
        }
        // Items without a known distance (-1) come first, as they have no place in the order.
        Collections.sort(items, new Comparator<CultureHistoryItem>() {
            @Override
            public int compare(CultureHistoryItem a, CultureHistoryItem b) {
                return Float.compare(a.distanceToCenter, b.distanceToCenter);
            }
        });
        return items;
    }

    /**
     * Texts come from the record's fields (named as below), the position from the point. Fields
     * the form lacks stay null.
     */
    static CultureHistoryItem newItem(Record record, Poi poi, GeoPoint center) {
        CultureHistoryItem item = new CultureHistoryItem();
        item.shapeId = record.getShapeId() != null ? record.getShapeId().longValue() : -1L;
        item.recordId = record.getSchemaId() != null ? record.getSchemaId().longValue() : -1L;
        item.schemaId = item.recordId;
        item.dataTable = TABLE;
        item.externalId = record.getExternalId();
        item.title = record.getString("title");
        if (item.title == null && poi != null) {
            item.title = poi.name;
        }
        item.datasetName = record.getString("dataset");
        item.description = record.getString("description");
        item.summary = record.getString("summary");
        item.period = record.getString("period");
        item.occupancy = record.getString("occupancy");
        item.shortText = record.getString("short_text");
        item.longText = record.getString("long_text");
        item.source = record.getString("source");
        item.provider = record.getString("provider");
        item.copyright = record.getString("copyright");
        item.link = record.getString("link");
        item.imageUrl = record.getString("image_url");
        item.videoUrl = record.getString("video_url");
        item.archiveId = record.getString("archive_id");
        // A favourite is a file named by the shape id in favorites/<dataset> (see c_2 kind 3).
        File base = ApplicationController.instance.getApplicationContext().getExternalFilesDir((String) null);
        item.favorite = base != null
                && new File(base.getAbsolutePath() + "/favorites/" + item.datasetName, String.valueOf(item.shapeId)).exists();
        item.saved = Boolean.TRUE.equals(record.getBoolean("saved"));

        if (poi != null && poi.locationInfo != null) {
            Location here = new Location("culture");
            here.setLatitude(poi.locationInfo.coordinate.y);
            here.setLongitude(poi.locationInfo.coordinate.x);
            if (center != null) {
                Location c = new Location("center");
                c.setLatitude(center.coordinate.y);
                c.setLongitude(center.coordinate.x);
                item.distanceToCenter = c.distanceTo(here);
                item.bearingToCenter = c.bearingTo(here);
            }
            Location own = TrackerModel.getInstance().lastLocation;
            if (own != null) {
                item.distanceToOwnPosition = own.distanceTo(here);
                item.bearingToOwnPosition = own.bearingTo(here);
            }
        }
        return item;
    }
}
