/*
 * Base for square map image buttons with the shared background, padding and scaling. Every area
 * change is passed to syncPoiVisibility through a PoiButton cast of the instance.
 */
package app.map2;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

import db.MessageListener;

import no.soldetec.norgeskart.R;

import w7.DisplayUtils;

public abstract class MapImageButton extends AppCompatImageButton implements ButtonLifecycle, MessageListener {

    public MapImageButton(Context context) {
        super(context, null);

        setBackgroundResource(R.drawable.map_button_background);
        // 5 dp is converted to pixels so the padding keeps the same physical size at every screen
        // density.
        int padding = (int) DisplayUtils.dpToPx(5, getContext());
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public final void onAreaChanged() {
        ((PoiButton) this).syncPoiVisibility();
    }

}
