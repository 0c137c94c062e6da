package app.list;

import app.callback2.CultureHistoryItem;

/**
 * Callbacks of the culture-history list: the rows' host, and the listener the archive lookup
 * reports to once an item's census data has loaded or failed to load.
 */
public interface CultureListCallbacks {
    void openPersons(CultureHistoryItem item);

    void openApartments(CultureHistoryItem item);

    void onLoadFailed();
}
