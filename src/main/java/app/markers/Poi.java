/*
 * Holds one map point's stored fields together with its drawing state. refreshLocation projects
 * the location at zoom 20 into a quad key and keeps the old key in previousQuadKey.
 * addToProjection writes pixel coordinates for a given zoom into drawData and marks the layer
 * dirty, and getCachedDrawData then converts drawData to view-relative coordinates once, until the
 * next addToProjection. Equality compares only id.
 */
package app.markers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import no.soldetec.ApplicationController;
import no.soldetec.ui.views.map.MapView;

import app.geometry.Coordinate;
import app.map.GeoPoint;
import projection.Projection;
import app.sync.SyncRecord;
import app.sync.SyncState;

public final class Poi implements SyncRecord {
    public String description;
    public long id;
    public long timestamp = 0;
    public String label;
    public String iconName;
    public String previousQuadKey = null;
    public String quadKey;
    public String name;
    public GeoPoint locationInfo = null;
    public int order = 0;

    /**
     * Starts true, so the first getCachedDrawData call fills cachedDrawData.
     */
    public boolean layerDirty = true;

    public String notes = "";

    public boolean selected = false;

    public boolean navigateTo = false;

    public boolean visible = true;
    public boolean implicitVisible = true;

    public Drawable drawable = null;
    public Bitmap bitmap = null;
    public Rect bounds = null;
    @Override
    public Rect getBounds() { return null; }

    public SyncState state = SyncState.LOCAL_ONLY;

    /**
     * Pixel position at the zoom last passed to addToProjection. Both final coordinates are
     * written into in place rather than replaced.
     */
    public final Coordinate drawData = new Coordinate();
    public final Coordinate cachedDrawData = new Coordinate();

    public Poi(String title, String description, GeoPoint locationInfo) {
        this(title, description);
        this.locationInfo = locationInfo;
    }

    public Poi(String title, String description) {
        this.name = title;
        // A null description is stored as an empty string, so later code can call length() on it
        // without a null check.
        if (description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
    }

    @Override
    public long getId() { return id; }
    @Override
    public SyncState getState() { return state; }
    @Override
    public int getSortOrder() { return order; }
    @Override
    public void setSortOrder(int value) { this.order = value; }
    @Override
    public String getTitle() { return description; }
    @Override
    public void setTitle(String title) { this.name = title; }

    public void setTimestamp(long value) { this.timestamp = value; }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Poi)) return false;
        return ((Poi)other).id == this.id;
    }

    public void refreshLocation() {
        Projection projection = ApplicationController.instance.getServiceRegistry().projection;
        // Saved before the new key overwrites quadKey, so both the old and the new key are
        // available afterwards.
        this.previousQuadKey = this.quadKey;
        GeoPoint locationInfo = this.locationInfo;
        Coordinate pixel = new Coordinate();
        // The pixel position and quad key are always computed at level 20, whatever zoom the map
        // is showing.
        projection.toPixels(locationInfo, 20, pixel);
        this.quadKey = projection.toQuadKey(Projection.toTile(pixel), 20);
    }


    public void addToProjection(final int zoom, final Projection projection) {
        projection.toPixels(this.locationInfo, zoom, this.drawData);
        layerDirty = true;
    }

    public Coordinate getCachedDrawData(MapView view) {
        // Conversion runs only after addToProjection has set the flag. Otherwise the previous
        // result is returned, so a view change without a new addToProjection keeps the old value.
        if(layerDirty) {
            view.toOrigoRelative(this.drawData, this.cachedDrawData);
            layerDirty = false;
        }
        return this.cachedDrawData;
    }
}
