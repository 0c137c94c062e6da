/*
 * Holds one parsed capabilities layer: names, queryable flag, matrix set links, and nested
 * sub-layers or attached tile matrix sets.
 */
package app.config;

import java.util.ArrayList;

public final class Layer {
    public boolean isRoot = false;
    public int index = 0;
    public String name = "";
    public String title = "";
    public String abstractText = "";
    public ArrayList<String> matrixSetLinks = new ArrayList<>();
    public Layer parent;
    /**
     * Untyped list, so it can hold TileMatrixSet objects.
     */
    public final ArrayList children = new ArrayList<>();
    public final ArrayList<Layer> subLayers = new ArrayList<>();
    public final boolean queryable;


    public Layer(String name, String title, String abstractText, boolean queryable) {
        this.name = name;
        this.title = title;
        this.abstractText = abstractText;
        this.queryable = queryable;
    }
}
