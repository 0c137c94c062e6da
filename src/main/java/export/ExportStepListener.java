/*
 * Callback interface whose single method, onStep, takes no arguments.
 */
package export;

public interface ExportStepListener {
    void onStep();
}
