/*
 * Plain holder pairing a track file with a name; both start null.
 */
package app.track;

import java.io.File;

public final class TrackInfo {
	public File file;
	public String name;
}
