package app.ui.listeners;

import java.io.File;

/**
 * Told which folder or file the user chose in a FileChooserBuilder's dialog.
 */
public interface FileChooserCallback {
    void onFileChosen(FileChooserBuilder chooser, File file);
}
