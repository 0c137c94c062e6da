/*
 * Line-style variant of PoiCategoryDialog. It supplies a 15-colour palette, nine line drawables,
 * and an icon size of 64 by 32 dp. IconPickListener uses that size to bound a chosen drawable. All
 * four overrides are final, so subclasses cannot change them.
 */
package app.dialog;

import android.graphics.Color;

import no.soldetec.norgeskart.R;

public class TrackStyleDefaults extends PoiCategoryDialog {

    @Override
    public final void initColorPalette() {
        // Colours are parsed from hex strings once per call. The order here is the palette order
        // that positions refer to.
        colorPalette = new int[]{
            Color.parseColor("#960a18"),    // Dark red
            Color.parseColor("#1B5E20"),    // Green
            Color.parseColor("#004378"),    // Dark blue
            Color.parseColor("#5E35B1"),    // Purple
            Color.parseColor("#000000"),    // Black
            Color.parseColor("#FF0000"),    // Red
            Color.parseColor("#00ff00"),    // Lime
            Color.parseColor("#0000FF"),    // Blue
            Color.parseColor("#750075"),    // Violet
            Color.parseColor("#757575"),    // Gray
            Color.parseColor("#f35b04"),    // Orange
            Color.parseColor("#2ec4b6"),    // Teal
            Color.parseColor("#1E88E5"),    // Skyblue
            Color.parseColor("#c900ff"),    // Magenta
            Color.parseColor("#99582a")     // Brown
        };
    }

    @Override
    public final void initIconResources() {
        // Nine drawables: plain, dashed and dotted lines, each in thin, medium and thick, grouped
        // by pattern.
        iconResIds = new int[]{
            R.drawable.line_thin,
            R.drawable.line_medium,
            R.drawable.line_thick,
            R.drawable.line_dashed_thin,
            R.drawable.line_dashed_medium,
            R.drawable.line_dashed_thick,
            R.drawable.line_dotted_thin,
            R.drawable.line_dotted_medium,
            R.drawable.line_dotted_thick
        };
    }

    @Override
    public final int getIconWidthDp() {
        // The width is twice the height, giving a wide 2:1 sample suited to drawing a line.
        return 64;
    }

    @Override
    public final int getIconHeightDp() {
        return 32;
    }
}
