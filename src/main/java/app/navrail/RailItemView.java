/*
 * Item view for the rail that gives the base item view its rail layout and margin resources and,
 * when measured with an UNSPECIFIED height, grows to at least the height carried in that spec.
 */
package app.navrail;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.NavigationBarItemView;

import no.soldetec.norgeskart.R;

public final class RailItemView extends NavigationBarItemView {

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.mtrl_navigation_rail_icon_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.mtrl_navigation_rail_item;
    }
    public RailItemView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rail measures items with an UNSPECIFIED spec holding its per-item cap, so here that
        // cap acts as a floor.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
            int height = Math.max(getMeasuredHeight(), availableHeight);
            setMeasuredDimension(getMeasuredWidthAndState(), height);
        }
    }

}
