/*
 * Shows a grid of selectable icons. The icons are either SVG asset paths rendered to bitmaps or
 * drawable resource ids. onCreate reads the arguments and renders any SVGs ahead of time.
 * onCreateView then picks a column count and adds one IconSelectView per icon, tagged with its
 * 1-based position, and a tap checks the tapped icon and unchecks the rest. While the dialog is
 * resumed the screen orientation is locked to its current value, and onPause restores the earlier
 * request. The OK and cancel buttons get IconPickListener instances.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.Iterator;

import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.IconSelectView;
import ui.widget.IconSelectListener;

public class IconGridDialog extends BaseDialogFragment implements IconSelectListener {
    public GridLayout iconGrid;
    public int[] iconResIds;
    public IconHost svgCache;
    /**
     * The orientation requested before onResume locked it; onPause puts it back.
     */
    public int savedOrientation;
    public final ArrayList<IconSelectView> iconViews = new ArrayList<>();
    /**
     * Non-null only when SVG paths were passed. In that case these bitmaps take precedence over
     * iconResIds.
     */
    public Bitmap[] iconBitmaps = null;
    /**
     * The 1-based position of the icon checked at first; 0, the default, checks none.
     */
    public int selectedIcon = 0;
    public int iconWidth = 0;
    public int iconHeight = 0;

    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    @Override
    public final void onIconSelected(IconSelectView iconSelectView) {
        Iterator<IconSelectView> it = iconViews.iterator();
        while (it.hasNext()) {
            IconSelectView viewIt = it.next();
            // Tags are autoboxed small ints, so each position maps to one cached Integer object
            // and a reference comparison tells positions apart.
            if (viewIt.getTag() != iconSelectView.getTag()) {
                viewIt.setChecked(false);
            } else {
                viewIt.setChecked(true);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            iconResIds = getArguments().getIntArray("icons");
            selectedIcon = getArguments().getInt("selectedIcon");
            iconWidth = getArguments().getInt("iconWidth");
            iconHeight = getArguments().getInt("iconHeight");
            getArguments().getBoolean("isSvg");
            String[] svgs = getArguments().getStringArray("svgs");
            // A missing or empty svgs array leaves iconBitmaps null, so onCreateView falls back to
            // iconResIds.
            if (svgs != null && svgs.length > 0) {
                iconBitmaps = new Bitmap[svgs.length];

                for(int i = 0; i < svgs.length; i++) {
                    // The bitmap is a fixed 46 by 46 pixels whatever iconWidth and iconHeight
                    // hold.
                    Bitmap bg = Bitmap.createBitmap(46,46, Bitmap.Config.ARGB_8888);
                    try {
                        SVG doc = SVG.getFromAsset(getContext().getAssets(), svgs[i]);
                        doc.renderToCanvas(new Canvas(bg));
                    } catch (Exception e) {
                        // A failed load still stores the blank bitmap, so bitmap indexes and tags
                        // stay aligned with the svgs array.
                        Log.e(getClass().getSimpleName(), "Could not get svg from asset");
                    }
                    iconBitmaps[i] = bg;
                }
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_color_picker, viewGroup);
        ((Button) inflate.findViewById(R.id.okButton)).setOnClickListener(new IconPickListener(this, null));
        ((Button) inflate.findViewById(R.id.cancelButton)).setOnClickListener(new IconPickListener(this));
        iconGrid = (GridLayout) inflate.findViewById(R.id.colorsGridLayout);
        // When there are no SVG bitmaps, iconResIds must be non-null here.
        int count = iconBitmaps != null?iconBitmaps.length:iconResIds.length;

        // Five columns are preferred, then three, then four. For example, 8 icons give 4 columns
        // and 2 rows, and 15 give 5 columns and 3 rows. A count that 3, 4 and 5 all fail to divide
        // keeps the counts from the inflated layout.
        if (count % 5 == 0) {
            iconGrid.setColumnCount(5);
            iconGrid.setRowCount(Math.round(count/5f));
        } else if (count % 3 == 0) {
            iconGrid.setColumnCount(3);
            iconGrid.setRowCount(Math.round(count/3f));
        } else if (count % 4 == 0) {
            iconGrid.setColumnCount(4);
            iconGrid.setRowCount(Math.round(count/4f));

        }
        if(iconBitmaps != null) {
            for(int i = 0; i < iconBitmaps.length; i++) {
                // Tags start at 1 so they line up with selectedIcon, where 0 means nothing is
                // checked.
                int tag = i + 1;
                Bitmap iconRes = iconBitmaps[i];
                boolean selected = tag == selectedIcon;
                // The flag passed is whether the icons are wider than they are tall.
                IconSelectView iconSelectView = new IconSelectView(getContext(), iconWidth > iconHeight?true:false);
                iconSelectView.setBitmapIcon(iconRes);
                iconSelectView.setTag(tag);
                iconSelectView.setChecked(selected);
                iconSelectView.setClickable(true);
                iconSelectView.setIconSelectedlistener(this);
                iconGrid.addView(iconSelectView);
                iconViews.add(iconSelectView);
            }
        } else{
            for(int i = 0; i < iconResIds.length; i++) {
                int tag = i + 1;
                int iconRes = iconResIds[i];
                boolean selected = tag == selectedIcon;
                IconSelectView iconSelectView = new IconSelectView(getContext(), iconWidth > iconHeight?true:false);
                // Resource icons load at iconWidth by iconHeight, unlike the fixed-size SVG
                // bitmaps.
                iconSelectView.loadIcon(iconRes, iconWidth, iconHeight);
                iconSelectView.setTag(tag);
                iconSelectView.setChecked(selected);
                iconSelectView.setClickable(true);
                iconSelectView.setIconSelectedlistener(this);
                iconGrid.addView(iconSelectView);
                iconViews.add(iconSelectView);
            }
        }
        return inflate;
    }

}
