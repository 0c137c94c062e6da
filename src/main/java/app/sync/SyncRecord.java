package app.sync;

import android.graphics.Rect;

/**
 * Syncable record contract: id, bounds and state are read-only, while title and sort order can be
 * set.
 */
public interface SyncRecord {
    String getTitle();

    Rect getBounds();

    long getId();

    int getSortOrder();

    SyncState getState();

    void setTitle(String str);

    void setSortOrder(int i);
}
