/*
 * A single no-argument callback interface; implementers act in onDone.
 */
package app.dialog;

public interface DoneListener {
    void onDone();
}
