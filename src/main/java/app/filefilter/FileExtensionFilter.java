/*
 * Accepts or rejects files in a fixed order: hidden files are dropped first, then non-directories
 * when only directories are wanted. After that a null extensions array or any directory passes,
 * and other files pass only if their extension equals one of the entries, ignoring case.
 */
package app.filefilter;

import java.io.File;
import java.io.FileFilter;

// Filters files by extension, optionally leaving out hidden files or everything but directories:

public final class FileExtensionFilter implements FileFilter {
  
  public String[] extensions;
  
  public boolean includeHidden;
  
  public boolean directoriesOnly;
  
  public final boolean accept(File f) {
    
    if (!includeHidden && f.isHidden()) {
      return false;
    }
    
    if (directoriesOnly && !f.isDirectory()) {
      return false;
    }
    
    if (extensions == null) {
      return true;
    }
    else if (f.isDirectory()) {
      return true;
    }
    
    int i = f.getName().lastIndexOf(".");
    
    // The extension is the text after the last dot, so ".bashrc" gives "bashrc" and "a.tar.gz"
    // gives "gz".
    String extension = i >= 0 ? f.getName().substring(i) : "";
    
    if (extension.length() != 0) {
      extension = extension.substring(1);
    }
    
    for (String ext : extensions) {
      if (extension.equalsIgnoreCase(ext)) {
        return true;
      }
    }
    
    return false;
  }
}
