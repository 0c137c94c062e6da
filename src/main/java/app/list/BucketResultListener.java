package app.list;

/**
 * Marks the dialog that lists what a map tap hit; the result rows cast it back to that dialog to
 * act on a row and close it.
 */
public interface BucketResultListener {
}
