/*
 * Declares one no-argument refresh method that implementers must provide.
 */
package app.dialog;

public interface Refreshable {
    void refresh();
}
