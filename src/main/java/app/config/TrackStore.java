package app.config;

import java.util.ArrayList;
import java.util.HashMap;

import app.map.TileScheme;

/**
 * Holds loaded tracks, their files and a lookup cache. The label starts empty.
 */
public final class TrackStore {
    public final ArrayList tracks = new ArrayList();
    public final ArrayList trackFiles = new ArrayList();
    public TileScheme activeTrack;
    public String label = "";
    public final HashMap cache = new HashMap();
}
