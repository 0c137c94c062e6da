/*
 * Persists map layers in the maps table and rebuilds MapLayer objects from it. Several columns
 * hold layer values under other names: description stores username, is_layer hasCredentials,
 * load_area_enabled isNew, legend_path token, attribution format and guiid zoomOffset, while the
 * row _id is kept in layer.timestamp so updateMap can find the row again. insertMap, updateMap and
 * queryMaps must keep this mapping symmetric. The query, insert, update and delete methods do
 * nothing, or return an empty list, when no database has been set.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

import app.map.MapLayer;
import app.map.TileScheme;
import no.soldetec.ApplicationController;

public final class MapDao implements SqlTable {
    /**
     * Looks the DAO up in the application's service registry under the same name getTableName
     * returns and casts it; no new instance is created.
     */
    public static MapDao getInstance() {
        ApplicationController app = ApplicationController.instance;
        return (MapDao) app.getServiceRegistry().getTable("maps");
    }

    public SQLiteDatabase database;

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    @Override
    public String getTableName() {
        return  "maps";
    }

    @Override
    public String[] getIndexStatements() {
        return new String[0];
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Databases below version 6 get the guiid column with a default of -1, so existing rows
        // read back a zoomOffset of -1 in queryMaps.
        if (oldVersion < 6) {
            try {
                database.execSQL("ALTER TABLE maps ADD COLUMN guiid integer DEFAULT -1");
            } catch (SQLException e) {
                Log.i("MapDAO","guiid column already exist in maps");
            }
        }
    }

    @Override
    public String getCreateStatement() {
        return "create table maps"
                + "("
                + "_id integer primary key autoincrement, "
                + "uuid text,"
                + "backend text,"
                + "name text,"
                + "title text,"
                + "description text,"
                + "is_layer integer,"
                + "alpha integer,"
                + "epsg integer,"
                + "load_area_enabled integer,"
                + "map_url_type text,"
                + "url_template text,"
                + "thumbnail_path text,"
                + "legend_path text,"
                + "attribution text,"
                + "guiid integer"
                + ")";
    }

    /**
     * String.valueOf passes a null backend as the text "null", and rows saved through updateMap
     * have a NULL backend, so neither case removes those rows. An SQLiteException is ignored
     * without logging.
     */
    public void deleteByBackend(String backend) {
        try {
            if(database != null)
                database.delete("maps", "backend = ?", new String[] { String.valueOf(backend) });
        } catch(SQLiteException e) {
        }
    }

    /**
     * selection is raw SQL with no arguments; null returns every map row.
     */
    public ArrayList<MapLayer> queryMaps(final String selection) {

        final ArrayList<MapLayer> maps = new ArrayList<MapLayer>();
        Cursor cursor = null;

        if(database == null)
            return maps;

        try {
            cursor = this.database.query(
                    "maps",
                    null,
                    selection,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                final int size = cursor.getCount();
                cursor.moveToFirst();

                for (int i = 0; i < size; i++) {
                    // map_url_type holds the TileScheme ordinal written by insertMap; the
                    // registry's dataDir is passed in, and the constructor's remaining slots get
                    // null and 0.
                    MapLayer layer = new MapLayer(
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            TileScheme.values()[cursor.getInt(cursor.getColumnIndex("map_url_type"))],
                            cursor.getInt(cursor.getColumnIndex("epsg")),
                            cursor.getString(cursor.getColumnIndex("url_template")),
                            null, ApplicationController.instance.getServiceRegistry().dataDir, 0, cursor.getString(cursor.getColumnIndex("attribution")));
                    // enableWms is called on every layer loaded here, whatever its scheme.
                    layer.enableWms();
                    layer.hasCredentials = cursor.getInt(cursor.getColumnIndex("is_layer")) == 1;
                    layer.opacity = cursor.getInt(cursor.getColumnIndex("alpha"));
                    layer.username = cursor.getString(cursor.getColumnIndex("description"));
                    layer.token = cursor.getString(cursor.getColumnIndex("legend_path"));
                    layer.isNew = cursor.getInt(cursor.getColumnIndex("load_area_enabled")) == 1;
                    // For layers outside Web Mercator the zoom limits are overwritten with fixed
                    // values after construction.
                    if (layer.isNotWebMercator()) {
                        layer.maxZoom = 4;
                        layer.cacheMaxZoom = 18;
                    }
                    layer.zoomOffset = cursor.getInt(cursor.getColumnIndex("guiid"));
                    // The row id goes into timestamp, which updateMap later uses as its key.
                    layer.timestamp = cursor.getLong(cursor.getColumnIndex("_id"));

                    maps.add(layer);

                    if (!cursor.isLast()) {
                        cursor.moveToNext();
                    }
                }
            }
        } catch(Exception e) {
            // Failures are printed and swallowed; layers read before the error are still returned.
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return maps;
    }

    /**
     * Inserts the layer for the given backend.
     */
    public void insertMap(final MapLayer layer, String backend) {

        if( this.database != null ) {
            ContentValues values = new ContentValues();

            // uuid is always written as NULL.
            values.put("uuid", (String)null);
            values.put("backend", backend);
            values.put("name", layer.key);
            values.put("title", layer.name);
            values.put("description", layer.username);
            values.put("is_layer", layer.hasCredentials ? 1 : 0);
            values.put("alpha", layer.opacity);
            // srid is unboxed here, so each layer passed in must carry a non-null srid.
            values.put("epsg", layer.srid.intValue());
            values.put("load_area_enabled", layer.isNew ? 1:0);
            values.put("map_url_type", layer.scheme.ordinal());
            values.put("url_template", layer.url);
            values.put("legend_path", layer.token);
            values.put("attribution", layer.format);
            values.put("guiid", layer.zoomOffset);

            // The new row id, or -1 if the insert failed, is stored in timestamp for later
            // updates.
            layer.timestamp = this.database.insert("maps", null, values);


        }
    }

    public void updateMap( final MapLayer layer ) {
        if( this.database != null )
        {
            ContentValues values = new ContentValues();

            values.put("uuid", (String)null);
            // Writes NULL to backend and uuid, so after an update deleteByBackend no longer finds
            // the row by its backend.
            values.put("backend", (String)null);
            values.put("name", layer.key);
            values.put("title", layer.name);
            values.put("description", layer.username);
            values.put("is_layer", layer.hasCredentials ? 1 : 0);
            values.put("alpha", layer.opacity);
            values.put("epsg", layer.srid.intValue());
            values.put("load_area_enabled", layer.isNew ? 1:0);
            values.put("map_url_type", layer.scheme.ordinal());
            values.put("url_template", layer.url);
            values.put("legend_path", layer.token);
            values.put("attribution", layer.format);
            values.put("guiid", layer.zoomOffset);

            // layer.timestamp must be the row id from insertMap or queryMaps. With -1, no row matches and
            // nothing changes.
            this.database.update("maps", values, "_id=" + layer.timestamp, null);
        }
    }

}
