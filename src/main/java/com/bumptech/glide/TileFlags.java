package com.bumptech.glide;

/**
 * Static switches that the tile loading and deleting code shares (the app's own, in a library's package).
 */
public final class TileFlags {

    /** Read by TileLoadRunnable before a tile is fetched; nothing in the app sets it. */
    public static volatile boolean e;

    /**
     * Set once the low-storage warning has been shown while tiles are saved; cleared when a map deletion ends.
     * The tile download's retry loop waits while it is set.
     */
    public static volatile boolean lowStorageWarningShown;

    private TileFlags() {
    }
}
