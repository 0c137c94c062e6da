/*
 * Declares the drawingrule table for the table registry: its name, its create statement, no
 * indexes and no upgrade steps. No rows are read or written here; the database field is only
 * stored for other code to use.
 */
package app.storage2;

import android.database.sqlite.SQLiteDatabase;

public final class DrawingRuleDao implements SqlTable {

    public SQLiteDatabase database;

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase) {
        this.database = sqLiteDatabase;
    }

    @Override
    public String getTableName() {
        return "drawingrule";
    }

    @Override
    public String[] getIndexStatements() {
        return new String[0];
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    @Override
    public String getCreateStatement() {
        // Colors, drawables and the dash effect are stored as text; code, sizes and the geometry
        // flag as integers.
        return "create table drawingrule"
                + " (" + "_id integer primary key autoincrement, "
                + "code integer, "
                + "color text, "
                + "usecolorgeometry integer, "
                + "drawable text, "
                + "fgcolor text, "
                + "fgdrawable text, "
                + "height integer, "
                + "width integer, "
                + "strokewidth integer, "
                + "dasheffect text)";
    }

}
