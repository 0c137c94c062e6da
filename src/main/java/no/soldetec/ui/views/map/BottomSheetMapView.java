/*
 * A tile in a map-layer bottom sheet that shows one MapLayer's preview image, title, pro badge and
 * selected marker. Only the two-argument constructor calls initViews, which inflates the layout,
 * finds the child views and wires the info button. setMapInfo depends on those child views being
 * set. It binds a layer, locks transparent layers behind the pro badge unless the subscription is
 * held, marks the tile when the layer is currently chosen, and loads a preview from the app
 * assets.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.c_2;

import app.map.LayerManager;
import app.map.MapLayer;

import app.map.gesture.BottomSheetClickListener;

import com.google.android.material.button.MaterialButton;

import compat.DrawableLoader;

import java.io.IOException;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class BottomSheetMapView extends RelativeLayout {
    public ImageView mapImage;
    public ImageView proBadge;
    public TextView titleText;
    public View selectedIndicator;
    public View transparentOverlay;
    public MapLayer mapInfo;
    public static final int DEFAULT_INDEX=0;

    public BottomSheetMapView(Context context) {
        super(context);
    }

    public BottomSheetMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottomsheet_map_view, this, true);
        this.mapImage = (ImageView)this.findViewById(R.id.imageView);
        // Clips the preview image to the view's outline shape.
        this.mapImage.setClipToOutline(true);
        this.proBadge = (ImageView)this.findViewById(R.id.proIV);
        this.titleText = (TextView)this.findViewById(R.id.mapTitleTV);
        this.transparentOverlay = this.findViewById(R.id.transparentView);
        this.selectedIndicator = this.findViewById(R.id.selectedView);
        MaterialButton button = (MaterialButton)this.findViewById(R.id.infoButton);
        Resources res = this.getResources();
        Drawable icon = DrawableLoader.getDrawable(res, R.drawable.ic_info_black_24dp, null);
        button.setIcon(icon);
        // The info button passes DEFAULT_INDEX (0) to BottomSheetClickListener; a locked image
        // click passes 1 instead.
        button.setOnClickListener(new BottomSheetClickListener(this,DEFAULT_INDEX));
    }

    public void setMapInfo(MapLayer info) {
        this.mapInfo = info;
        this.titleText.setText(info.name);
        // A layer is locked only when it is transparent and the user has no pro3 subscription. In
        // that case it is greyed out, gets the badge, and its image click is routed to listener
        // index 1.
        if (info.transparent && !ApplicationController.hasPro3Subscription()) {
            this.transparentOverlay.setVisibility(View.VISIBLE);
            this.titleText.setTextColor(Color.LTGRAY);
            this.proBadge.setVisibility(View.VISIBLE);
            this.mapImage.setOnClickListener(new BottomSheetClickListener(this,1));
        } else {
            this.transparentOverlay.setVisibility(View.GONE);
            this.titleText.setTextColor(Color.BLACK);
            this.proBadge.setVisibility(View.GONE);
            this.mapImage.setOnClickListener(new c_2(24,this, info));
        }

        label0: {
            // Layers without credentials are compared against the single selectedLayer. Layers
            // with credentials are searched in activeLayers, so several credentialed tiles can be
            // marked at once.
            if (!this.mapInfo.hasCredentials && LayerManager.getCurrent().selectedLayer.key.equals(this.mapInfo.key)) {
                this.selectedIndicator.setVisibility(View.VISIBLE);
            } else if (this.mapInfo.hasCredentials) {
                Iterator iterator = LayerManager.getCurrent().activeLayers.iterator();

                while(iterator.hasNext()) {
                    MapLayer selectedInfo = (MapLayer)iterator.next();
                    if (selectedInfo.key.equals(this.mapInfo.key)) {
                        this.selectedIndicator.setVisibility(View.VISIBLE);
                        // Leaving the labelled block skips the GONE below, so the indicator stays
                        // visible after a match.
                        break label0;
                    }
                }

                this.selectedIndicator.setVisibility(View.GONE);
            } else {
                this.selectedIndicator.setVisibility(View.GONE);
            }
        }

        // The preview is read from assets as maps/<key>.jpg. try-with-resources closes the stream.
        // A missing file leaves whatever drawable the image already had.
        try (java.io.InputStream in = ApplicationController.instance.getAssets().open("maps/" + info.key + ".jpg")) {
            Drawable d = Drawable.createFromStream(in, null);
            this.mapImage.setImageDrawable(d);
        } catch (IOException ignored) {
        }

    }
}
