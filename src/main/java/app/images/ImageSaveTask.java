package app.images;

import java.io.File;

import com.google.android.material.navigation.j_2;

/**
 * A downloaded culture-history image to be stored: UiTaskRunnable (its default kind) writes the
 * bitmap to targetFile, stores the path in field fieldName of record recordId in the registration
 * table schemaId, and sets it as the imageUrl of the item that callback holds.
 */
public final class ImageSaveTask {
    public File targetFile;
    public String schemaId;
    public long recordId;
    public String fieldName;
    public j_2 callback;
}
