/*
 * Callback invoked with no arguments once work completes.
 */
package app.callback2;

public interface ResultCallback {

    void onComplete();
}
