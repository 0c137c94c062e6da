package census;

import app.callback2.CultureHistoryItem;

/**
 * A view that shows a culture-history object and opens its census lists: the apartments and the
 * persons registered there, or a notice when the object could not be loaded.
 */
public interface CensusListener {
    void showLoadError();

    void openApartmentsList(CultureHistoryItem item);

    void openPersonsList(CultureHistoryItem item);
}
