/*
 * Creates and migrates the app's SQLite schema from the table objects registered in
 * DatabaseManager.tables. On a fresh database, onCreate runs every registered create statement
 * along with its index statements. On a version bump, onUpgrade first creates each registered
 * table that sqlite_master does not list and lets each existing table run its own onUpgrade. It
 * then applies version-gated steps that create further tables, add columns, rewrite rows, and
 * delete stored map tiles and folders. onOpen turns on foreign key enforcement for writable
 * connections. Tables must be registered before the helper first opens the database, because both
 * callbacks read only the shared registry.
 */
package app.storage2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import app.dravetra.GeoFileUtils;
import no.soldetec.ApplicationController;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Any failure stops the loop and is only logged, so the transaction still commits and
        // tables not yet reached are left uncreated. Hashtable enumeration order is not
        // registration order, so no create statement can rely on another table already existing.
        try
        {
            Enumeration enumeration = DatabaseManager.tables.elements();
            while (enumeration.hasMoreElements()) {
                SqlTable table = (SqlTable)enumeration.nextElement();
                database.execSQL(table.getCreateStatement());

                String[] indexStatements = table.getIndexStatements();
                for (String sql : indexStatements) {
                    database.execSQL(sql);
                }
            }
        } catch (Exception e) {
            Log.e("DBAdapter", " Database COULD NOT be created", e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);

        if (!database.isReadOnly()) {
            // SQLite leaves foreign keys off on each connection unless they are enabled, so this
            // runs on every open; it is skipped for read-only connections.
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction. An exception that escapes from here rolls
     * back the database changes, and the stored version stays at oldVersion, although deleted
     * files are not restored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Create registered tables that are missing, let existing ones upgrade themselves
        Enumeration enumeration = DatabaseManager.tables.elements();
        while (enumeration.hasMoreElements()) {
            SqlTable table = (SqlTable)enumeration.nextElement();
            // A table defaults to being created. That default changes only when the name is
            // non-null, the database is open and sqlite_master lists the table.
            boolean createTable = true;
            String tableName = table.getTableName();
            if ((tableName != null) && (database != null) && (database.isOpen())) {
                // sqlite_master holds one row per schema object, so the count is 1 for an existing
                // table of that name and 0 otherwise.
                Cursor mCursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", tableName });
                if (mCursor.moveToFirst()) {
                    int count = mCursor.getInt(0);
                    mCursor.close();
                    createTable = count <= 0;
                }
                else {
                    createTable = true;
                    mCursor.close(); }
            }
            // Tables created here also get their index statements, which the version steps below
            // never run.
            if (createTable) {
                String createTableStatement = table.getCreateStatement();
                database.execSQL(createTableStatement);

                String[] indexStatements = table.getIndexStatements();
                for (String indexStatement : indexStatements)
                    database.execSQL(indexStatement);
            }
            else {
                // Only tables that already existed get their own onUpgrade, so a table created in
                // this loop is not upgraded a second time.
                table.onUpgrade(database, oldVersion, newVersion);
            }
        }

        // The version steps below are cumulative and keyed by the version being upgraded from,
        // with 39 as the target set in DatabaseManager. For example, upgrading from 30 runs every
        // step from oldVersion < 31 through oldVersion < 39. Each lookup uses the key the table
        // was registered under.
        Hashtable tables = DatabaseManager.tables;

        if (oldVersion < 2) {
            database.execSQL(((SqlTable) tables.get("live_point_services")).getCreateStatement());
            database.execSQL(((SqlTable) tables.get("live_point_form")).getCreateStatement());
        }
        if (oldVersion < 3) {
            database.execSQL(((SqlTable) tables.get("digthemechilds")).getCreateStatement());
        }
        if (oldVersion < 4) {
            database.execSQL(((SqlTable) tables.get("DigiTheme_ada849e3_70ba_4e34_ad7b_d009a784225c")).getCreateStatement());

            // Each ALTER TABLE sits in its own try, so a column that already exists only logs a
            // message and the next one is still tried.
            try
            {
                String sql = "ALTER TABLE digtheme ADD COLUMN editable integer";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.i("DBAdapter", "Editable column already exist in DigiTheme table");
            }
            try
            {
                String sql = "ALTER TABLE points ADD COLUMN implicitvisible integer DEFAULT 1";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.i("DBAdapter", "implicitvisible column already exist in pois table");
            }
            try
            {
                String sql = "ALTER TABLE tracks ADD COLUMN implicitvisible integer DEFAULT 1";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.i("DBAdapter", "implicitvisible column already exist in tracks table");
            }
        }
        // Media gains app_uuid for databases older than version 6; if the column already exists,
        // the step only logs.
        if (oldVersion < 6) {
            try
            {
                database.execSQL("ALTER TABLE Media ADD COLUMN app_uuid text");
            } catch (SQLException e) {
                Log.i("DBAdapter", "app_uuid column already exist in Media table");
            }
        }

        if (oldVersion < 8) {
            database.execSQL(((SqlTable) tables.get("codelists")).getCreateStatement());
        }

        if (oldVersion < 12) {
            // Removes the tiles stored under three map names through TileDao and deletes the
            // matching kartserier folders in the app's external files directory.
            TileDao tileDao = (TileDao) tables.get("tiles");
            tileDao.deleteByMapName("utmsnowdepth");
            tileDao.deleteByMapName("utmsnowfreshday");
            tileDao.deleteByMapName("utmsnowfreshweek");

            // ApplicationController.instance must already exist at this point, since the context
            // comes from it.
            Context context = ApplicationController.instance.getApplicationContext();
            File extFilesDir = context.getExternalFilesDir(null);
            File nescDir = new File(extFilesDir, "kartserier/" + "utmsnowdepth");
            GeoFileUtils.deleteDirectory(nescDir);
            nescDir = new File(extFilesDir, "kartserier/" + "utmsnowfreshday");
            GeoFileUtils.deleteDirectory(nescDir);
            nescDir = new File(extFilesDir, "kartserier/" + "utmsnowfreshweek");
            GeoFileUtils.deleteDirectory(nescDir);
        }

        // Applies the same clean-up as the previous step, for the pistes map name.
        if (oldVersion < 13) {
            TileDao tileDao = (TileDao) tables.get("tiles");
            tileDao.deleteByMapName("pistes");
            Context context = ApplicationController.instance.getApplicationContext();
            File extFilesDir = context.getExternalFilesDir(null);
            File nescDir = new File(extFilesDir, "kartserier/" + "pistes");
            GeoFileUtils.deleteDirectory(nescDir);
        }

        if (oldVersion < 14) {
            // Tracks whose _id appears as a shapeid in a track_form or route_form row with a null
            // id get state 0.
            String sql = "UPDATE tracks SET state = 0 WHERE _id IN (SELECT shapeid FROM track_form WHERE track_form.id IS NULL)";
            database.execSQL(sql);
            sql = "UPDATE tracks SET state = 0 WHERE _id IN (SELECT shapeid FROM route_form WHERE route_form.id IS NULL)";
            database.execSQL(sql);
        }

        // The steps at 16, 17 and 21 create DigiTheme tables by their registered keys; the version
        // 17 step also adds geom_extent to the table created at 16.
        if (oldVersion < 16) {
            database.execSQL(((SqlTable) tables.get("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f")).getCreateStatement());
        }
        if (oldVersion < 17) {
            database.execSQL(((SqlTable) tables.get("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")).getCreateStatement());
            database.execSQL(((SqlTable) tables.get("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e")).getCreateStatement());
            database.execSQL(((SqlTable) tables.get("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14")).getCreateStatement());

            try
            {
                String sql = "ALTER TABLE DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f ADD COLUMN geom_extent text";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.i("DBAdapter", "geom_extent column already exist in GarveTor table");
            }
        }

        if (oldVersion < 21) {
            database.execSQL(((SqlTable) tables.get("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3")).getCreateStatement());
        }

        if (oldVersion < 22) {
            database.execSQL(((SqlTable) tables.get("tellturvisited")).getCreateStatement());
            database.execSQL(((SqlTable) tables.get("tellturpending")).getCreateStatement());
        }

        if (oldVersion < 26) {
            database.execSQL(((SqlTable) tables.get("area_form")).getCreateStatement());
        }

        if (oldVersion < 27) {
            database.execSQL(((SqlTable) tables.get("track_start_point")).getCreateStatement());
        }

        if (oldVersion < 28) {
            // All six statements share one try, so once one throws, the later ones in this block
            // are not run.
            try {
                String sql = "ALTER TABLE poi_form ADD COLUMN user_create_date integer";
                database.execSQL(sql);
                sql = "ALTER TABLE poi_form ADD COLUMN user_modify_date integer";
                database.execSQL(sql);
                sql = "ALTER TABLE route_form ADD COLUMN user_create_date integer";
                database.execSQL(sql);
                sql = "ALTER TABLE route_form ADD COLUMN user_modify_date integer";
                database.execSQL(sql);
                sql = "ALTER TABLE track_form ADD COLUMN user_create_date integer";
                database.execSQL(sql);
                sql = "ALTER TABLE track_form ADD COLUMN user_modify_date integer";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.e("DBAdapter", "user_create_date or user_modify_date already exist in table", e);
            }
        }

        if (oldVersion < 29) {
            // The six create statements and the column addition share one try, so an exception
            // stops the rest of this step.
            try {
                database.execSQL(((SqlTable) tables.get("garvetor_registered_visited")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("garvetor_competitions")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("garvetor_comp_dest")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("garvetor_friluftsraad")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("garvetor_municip")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("Municipalities")).getCreateStatement());
                String sql = "ALTER TABLE DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f ADD COLUMN registeredVisited integer";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.e("DBAdapter", "user_create_date or user_modify_date already exist in table", e);
            }
        }

        // From this step on, most changes sit in a try, so an SQLException is logged and the
        // upgrade moves on to the next version step.
        if (oldVersion < 31) {
            try {
                database.execSQL(((SqlTable) tables.get("subscriptions")).getCreateStatement());
            } catch (SQLException e) {
                Log.e("DBAdapter", "Exception while creating subscriptions dao", e);
            }
        }

        if (oldVersion < 32) {
            try {
                String sql = "ALTER TABLE live_point_form ADD COLUMN image text";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.e("DBAdapter", "image already exist in table live_point_form", e);
            }
        }

        if (oldVersion < 33) {
            try {
                database.execSQL(((SqlTable) tables.get("drawingrule")).getCreateStatement());
            } catch (SQLException e) {
                Log.e("DBAdapter", "Exception while creating drawing rule dao", e);
            }
        }

        if (oldVersion < 34) {
            try {
                String sql = "ALTER TABLE subscriptions ADD COLUMN purchasetoken text";
                database.execSQL(sql);
            } catch (SQLException e) {
                Log.e("DBAdapter", "purchase token already exist in table subscriptions", e);
            }
        }

        if (oldVersion < 35) {
            try {
                database.execSQL(((SqlTable) tables.get("category_poi")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("category_route")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("category_track")).getCreateStatement());
                database.execSQL(((SqlTable) tables.get("category_area")).getCreateStatement());
            } catch (SQLException e) {
                Log.e("DBAdapter", "Failed to create category tables", e);
            }
        }

        if (oldVersion < 36) {
            // A single try covers all six columns, so if one already exists, the rest of this step
            // is skipped.
            try {
                database.execSQL("ALTER TABLE poi_form ADD COLUMN custom_category integer");
                database.execSQL("ALTER TABLE route_form ADD COLUMN custom_category integer");
                database.execSQL("ALTER TABLE track_form ADD COLUMN custom_category integer");
                database.execSQL("ALTER TABLE area_form ADD COLUMN custom_category integer");
                database.execSQL("ALTER TABLE area_form ADD COLUMN user_create_date integer");
                database.execSQL("ALTER TABLE area_form ADD COLUMN user_modify_date integer");
            } catch (SQLException e) {
                Log.e("DBAdapter", "custom_category already exist in table", e);
            }
        }

        if (oldVersion < 39) {
            // This create statement sits outside the try, so an SQLException here ends onUpgrade;
            // the invalid column is then added separately.
            database.execSQL(((SqlTable) tables.get("own_map")).getCreateStatement());

            try {
                database.execSQL("ALTER TABLE own_map ADD COLUMN invalid integer");
            } catch (SQLException e) {
                Log.e("DBAdapter", "invalid already exist in table map_form", e);
            }
        }
    }
}
