/*
 * A File whose name is a supplied display label and which always reports itself as a non-hidden
 * directory with lastModified 0, so FileListAdapter shows it without a date.
 */
package app.filelist;

import java.io.File;

public final class ParentDirectoryFile extends File {

    public final String displayName;

    public ParentDirectoryFile(String pathname, String displayedName) {
        super(pathname);
        this.displayName = displayedName;
    }

    @Override
    public String getName() {
        return this.displayName;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public long lastModified() {
        return 0;
    }
}
