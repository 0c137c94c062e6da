/*
 * Holds a titled, subtitled group of raw items in public fields.
 */
package app.list;

import java.util.Vector;

public final class ItemGroup {
    public Vector items;
    public String title, subtitle;
}
