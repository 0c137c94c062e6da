/*
 * Work order for applyRequest: names to query and cluster, names whose clusters to hide and
 * remove, and the generation that lets a newer request cancel it.
 */
package app.cluster;

import java.util.ArrayList;

public final class ClusterRequest {
    public final int generation;
    /**
     * Names whose points are queried and clustered; null or empty skips that phase.
     */
    public final ArrayList names;
    public final ArrayList removedNames;

    public ClusterRequest(int generation, ArrayList names, ArrayList removedNames) {
        this.generation = generation;
        this.names = names;
        this.removedNames = removedNames;
    }
}
