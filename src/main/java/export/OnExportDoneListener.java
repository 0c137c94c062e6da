/*
 * Callback that ExportPoisTask invokes once from onPostExecute when the export finishes.
 */
package export;

public interface OnExportDoneListener {
    void onDone();
}
