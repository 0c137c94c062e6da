/*
 * A tree node grouping map points: each node holds its own items plus an optional vector of child
 * nodes, and parent links lead up to a root. collectItems and countItems walk the subtree
 * recursively, and countItems also refreshes the cached total and its display label. The children
 * vector is locked while countItems iterates it. Visibility is kept only on the root, and equality
 * depends on the key alone.
 */
package app.cluster;

import android.graphics.Point;

import app.geometry.Coordinate;

import app.markers.Poi;

import util.ListUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ClusterNode {
    public ClusterNode parent;
    public Vector children;
    public List items;
    public Coordinate icon;
    public Point anchor;
    public boolean visible;
    public int count;
    public String countLabel;
    public String key;
    public DecimalFormat numberFormat;

    /**
     * Returns null for an empty item list instead of throwing.
     */
    public final Poi getFirstItem() {
        try {
            return (Poi) this.items.get(0);
        } catch (IndexOutOfBoundsException exc) {
            return null;
        }
    }

    /**
     * Appends this node's items and then each descendant's items, depth first, to the caller's
     * list.
     */
    public final void collectItems(ArrayList collected) {
        collected.addAll(this.items);

        if (this.children != null) {
            Iterator iterator = this.children.iterator();
            while (iterator.hasNext()) {
                ClusterNode child = (ClusterNode) iterator.next();
                child.collectItems(collected);
            }
        }
    }

    /**
     * Only a root node with at least one item counts; a child node returns false even when it
     * holds items.
     */
    public final boolean hasOwnItems() {
        return this.parent == null && this.items.size() > 0;
    }

    // Visibility is stored on the root node of the chain
    public final void setVisible(boolean value) {
        if (this.parent != null) {
            this.parent.setVisible(value);
        } else {
            this.visible = value;
        }
    }

    /**
     * Sums own items plus every child's recursive total; for example 3 local items and children
     * totalling 1200 give 1203.
     */
    public final int countItems() {
        int localCount = this.items.size();
        int count = localCount;

        if (this.children != null) {
            synchronized (this.children) {
                Iterator iterator = this.children.iterator();

                while (iterator.hasNext()) {
                    ClusterNode child = (ClusterNode) iterator.next();
                    count += child.countItems();
                }
            }
        }

        // The label is rebuilt only when the total changes, so unchanged counts reuse the cached
        // string.
        if (this.count != count) {
            this.count = count;
            // Totals of 1000 or more are passed as thousands with suffix K, e.g. 1203 becomes
            // 1.203 for formatting.
            if (this.count >= 1000) {
                StringBuilder stringBuilder = new StringBuilder();
                this.countLabel = ListUtils.formatWithSuffix(this.numberFormat, this.count / 1000D, stringBuilder, "K");
            } else {
                this.countLabel = Integer.toString(count);
            }
        }

        return this.count;
    }

    /**
     * Two nodes are equal when their keys match; a null key on this node throws a
     * NullPointerException.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ClusterNode) {
            String otherKey = ((ClusterNode) obj).key;
            return this.key.equals(otherKey);
        } else {
            return false;
        }
    }
}
