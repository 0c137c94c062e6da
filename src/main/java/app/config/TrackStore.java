package app.config;

import java.util.ArrayList;
import java.util.HashMap;

import app.map.TileScheme;

/**
 * Holds loaded tracks, their files and a lookup cache. The version (searchQuery) starts empty.
 */
public final class TrackStore {
    public final ArrayList<Layer> tracks = new ArrayList<>();
    public final ArrayList trackFiles = new ArrayList();
    public TileScheme activeTrack;
    public String searchQuery = "";
    public final HashMap<String, TileMatrixSet> cache = new HashMap<>();
}
