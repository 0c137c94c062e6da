/*
 * A trip card showing a title, a type icon, a short description with the trip length, the distance
 * from the user and a photo mirrored into a background image. Values come in through setters such
 * as setCode, updateDescription, setDistanceTo, setPhoto and setPhotoDrawable, and the getters
 * return what is shown or stored. Fields such as shapeId, schemaId, imageUuid, form and mapView
 * are only stored and returned. Only the two constructors that take attributes inflate the layout
 * and create distanceFormat; the Context-only constructor does neither.
 */
package no.soldetec.norgeskart.ui.views;

import util.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.PhotoBlur;

import com.bumptech.glide.ZoomTransform;

import app.layers.PoiDrawableProvider;

import java.text.DecimalFormat;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapView;

import app.about.NoOpClickListener;

import app.markers.Poi;
import app.markers.PoiImage;

import app.dravetra.AppUtil;

public class BriviMexTripView extends PercentRelativeLayout {

    public Poi selectedPoi;

    public ImageView backgroundImageView;
    public ImageView photoImageView;
    public ImageView loadingImageView;
    public TextView titleView;
    public ImageButton menuButton;
    public ImageView tripTypeImageView;
    public TextView shortDescriptionView;
    public TextView distanceView;

    /**
     * The "0.0" pattern gives exactly one decimal digit; for example, 1.234 formats as "1.2".
     */
    public DecimalFormat distanceFormat;
    /**
     * Holds the length in the units passed to updateDescription, before any division by 1000 for
     * display.
     */
    public double tripLength;
    public long shapeId;
    public int code;
    public long schemaId;
    public MapView mapView;
    public String imageUuid;
    public Form form;


    public BriviMexTripView(Context context) {
        super(context);
    }

    public BriviMexTripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceFormat = new DecimalFormat("0.0");

        initViews();
    }

    public BriviMexTripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        distanceFormat = new DecimalFormat("0.0");

        initViews();
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.brivimex_trip_view, this);

        backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
        titleView = (TextView) findViewById(R.id.titleTV);
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        tripTypeImageView = (ImageView) findViewById(R.id.tripTypeImageView);
        shortDescriptionView = (TextView) findViewById(R.id.tripShortDescriptionTV);
        distanceView = (TextView) findViewById(R.id.distanceToTV);

        // Setting a click listener makes both the menu button and the card clickable, so taps are
        // consumed here and do not reach views behind the card.
        menuButton.setOnClickListener(new NoOpClickListener());
        this.setOnClickListener(new NoOpClickListener());
    }

    public final void updateDescription(String type, double length) {

        tripLength = length;

        // A positive length is shown in km; for example, type "Hike" with 12345 gives 12.345,
        // shown as "Hike - 12.3" followed by the km string.
        if (length > 0) {
            String lengthStr = distanceFormat.format(length / 1000) + " " + getResources().getString(R.string.km);
            shortDescriptionView.setText(type + " - " + lengthStr);
        } else {
            // A length of zero or below shows only the type, while tripLength still records that
            // value.
            shortDescriptionView.setText(type);
        }
    }

    public Drawable getPhoto() {
        return photoImageView.getDrawable();
    }

    public Poi getSelectedPoi() {
        return selectedPoi;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setCode(int c) {
        code = c;

        PoiDrawableProvider poiDrawer = ApplicationController.instance.getServiceRegistry().getPoiProvider();
        PoiImage poiStyling = poiDrawer.getPoiStyle(code);

        Drawable newDrawable = null;

        // Codes with no style of their own fall back to the provider's default style drawable.
        if (poiStyling != null) {
            newDrawable = poiStyling.drawable;
        } else {
            newDrawable = poiDrawer.defaultStyle.drawable;
        }

        tripTypeImageView.setImageDrawable(newDrawable);
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form value) {
        form = value;
    }

    public void setDistanceTo(double distance) {
        String distanceStr;
        // Values of -1 and below mean the distance is unknown and show "? km"; below 500 it is
        // shown in meters, for example 320 as "320.0".
        if (distance > -1) {
            if (distance < 500) {
                distanceStr = distanceFormat.format(distance) + " " + getResources().getString(R.string.meters_unit);
            } else {
                // From 500 up it is shown in km; for example, 1500 gives "1.5" and exactly 500
                // gives "0.5".
                distanceStr = distanceFormat.format(distance / 1000) + " " + getResources().getString(R.string.km);
            }
        } else {
            distanceStr = "? km";
        }

        // The shown text is the distance, a space-separated suffix, and then the
        // from_your_location string.
        distanceView.setText(StringUtils.withSuffix(distanceStr, " ").append(getResources().getString(R.string.from_your_location)).toString());
    }

    public ImageView getPhotoImageView() {
        return photoImageView;
    }

    public void setPhoto(Bitmap bitmap) {
        // A null bitmap only shows the loading image; the photo already shown stays in place.
        if (bitmap == null) {
            loadingImageView.setVisibility(View.VISIBLE);
        } else {
            photoImageView.setImageBitmap(bitmap);
            Context context = getContext();
            // Render the photo into the background image view as well
            new View(context).setTag("c");
            PhotoBlur factor = new PhotoBlur(1);
            ZoomTransform composer = new ZoomTransform();
            composer.f = context;
            composer.g = bitmap;
            composer.h = factor;
            composer.e = false;
            composer.f(backgroundImageView);
            // The loading image is hidden only after both the photo and the background have
            // received the bitmap.
            loadingImageView.setVisibility(View.GONE);
        }
    }

    public void setPhotoDrawable(Drawable drawable) {
        // The photo view takes the drawable even when it is null, which clears it.
        photoImageView.setImageDrawable(drawable);

        if (drawable != null) {
            // The background needs a bitmap; if the drawable cannot be converted, the background
            // gets the drawable itself instead.
            Bitmap drawableBitmap = AppUtil.drawableToBitmap(drawable);
            if (drawableBitmap != null) {
                Context context = getContext();
                new View(context).setTag("c");
                PhotoBlur factor = new PhotoBlur(1);
                ZoomTransform composer = new ZoomTransform();
                composer.f = context;
                composer.g = drawableBitmap;
                composer.h = factor;
                composer.e = false;
                composer.f(backgroundImageView);
            } else {
                backgroundImageView.setImageDrawable(drawable);
            }
        } else {
            // A null drawable clears the background as well as the photo.
            backgroundImageView.setImageDrawable(drawable);
        }


    }

    public void setSelectedPoi(Poi poi) {
        selectedPoi = poi;

        // The type icon is taken from the poi's order; a null poi leaves the current icon and code
        // as they are.
        if (selectedPoi != null) {
            setCode(selectedPoi.order);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView _mapView) {
        this.mapView = _mapView;
    }

    public long getShapeId() {
        return shapeId;
    }

    public void setShapeId(long shapeId) {
        this.shapeId = shapeId;
    }

    public String getImageUuid() {
        return imageUuid;
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid = imageUuid;
    }

    public long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(long schemaId) {
        this.schemaId = schemaId;
    }

    public double getTripLength() {
        return tripLength;
    }

    public int getCode() {
        return code;
    }
}
