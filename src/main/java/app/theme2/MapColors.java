/*
 * Parses the map's fixed colours once, when the class is first loaded, into int constants for
 * drawing code. The fields initialise in declaration order, then the static block runs.
 */
package app.theme2;

import android.graphics.Color;

public abstract class MapColors {
    public static final int blackText = Color.parseColor("#060003");
    public static final int primaryBlue = Color.parseColor("#1173af");
    public static final int darkBlue = Color.parseColor("#004570");
    public static final int green = Color.parseColor("#689f38");
    public static final int darkGreen =  Color.parseColor("#397D02");
    public static final int orange = Color.parseColor("#FF8800");
    public static final int yellow = Color.parseColor("#FFE100");
    public static final int navy = Color.parseColor("#080E61");
    public static final int brightBlue = Color.parseColor("#2E2EE6");
    public static final int red = Color.parseColor("#990000");
    public static final int slateGrey = Color.parseColor("#314251");
    // The translucent grey area fill (the last colour parsed below).
    public static final int fillColor = Color.parseColor("#AAAAAAAA");

    static {
        // These parse results are not stored. Color.parseColor throws IllegalArgumentException for
        // a string it cannot read, which would make class loading fail.
        Color.parseColor("#000000");
        Color.parseColor("#9ccc65");
        Color.parseColor("#F200FF");
        Color.parseColor("#476CDA");
        Color.parseColor("#AAAAAAAA");
    }
}
