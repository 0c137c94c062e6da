/*
 * Completion hook that receives a form's table name, its id and a success flag.
 */
package app.config;

public interface DownloadCallback {
    void onDownloadComplete(String tableName, long formId, boolean success);
}
