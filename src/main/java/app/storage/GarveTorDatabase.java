/*
 * Database manager that adds nothing beyond passing the context to its base class.
 */
package app.storage;

import android.content.Context;

import app.storage2.DatabaseManager;

public final class GarveTorDatabase extends DatabaseManager {

    public GarveTorDatabase(Context context) {
        super(context);
    }
}
