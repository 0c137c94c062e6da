/*
 * Immutable result handed to applyUpdate, which acts on it only while its generation still matches
 * the worker's current one.
 */
package app.cluster;

import java.util.ArrayList;

public final class ClusterMessage {
    /**
     * Generation stamp; applyUpdate compares it with the worker's counter and ignores the message
     * on any mismatch.
     */
    public final int generation;
    /**
     * Action code from 1 to 4; any other value changes nothing but still triggers a redraw.
     */
    public final int action;
    public final ArrayList items;

    public ClusterMessage(int generation, int action, ArrayList items) {
        this.generation = generation;
        this.action = action;
        this.items = items;
    }
}
