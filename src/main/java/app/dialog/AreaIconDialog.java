/*
 * Supplies area-style icons to the PoiCategoryDialog base class by overriding its hooks: eight SVG
 * asset paths, a fifteen-color palette, and a square icon size of 46 by 46 dp.
 */
package app.dialog;

import android.graphics.Color;

public class AreaIconDialog extends PoiCategoryDialog{


    @Override
    public final void initIconResources() {
        // The position of each path in this array sets the position of its icon in the list.
        iconAssets = new String[]{"svg/area_0.svg", "svg/area_25.svg", "svg/area_50.svg", "svg/area_75.svg", "svg/area_100.svg", "svg/area_borderless_25.svg", "svg/area_borderless_50.svg", "svg/area_borderless_75.svg"};
    }


    @Override
    public final void initColorPalette() {
        // Color.parseColor throws IllegalArgumentException on a malformed string, so every entry
        // must stay a valid #RRGGBB value.
        colorPalette = new int[]{Color.parseColor("#960a18"), Color.parseColor("#1B5E20"), Color.parseColor("#004378"), Color.parseColor("#5E35B1"), Color.parseColor("#000000"), Color.parseColor("#FF0000"), Color.parseColor("#00ff00"), Color.parseColor("#0000FF"), Color.parseColor("#750075"), Color.parseColor("#757575"), Color.parseColor("#f35b04"), Color.parseColor("#2ec4b6"), Color.parseColor("#1E88E5"),  Color.parseColor("#c900ff"), Color.parseColor("#99582a")};

    }

    @Override
    public final int getIconWidthDp() {
        return 46;
    }
    @Override
    public final int getIconHeightDp() {
        return 46;
    }
}
