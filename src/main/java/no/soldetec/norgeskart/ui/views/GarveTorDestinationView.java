/*
 * A card that shows one destination: its title, an icon picked by code, a short trip line, the
 * distance from the user, a photo with a processed copy behind it, and a warning about its season.
 * initViews inflates the layout and binds the child views. Only the two constructors that take
 * attributes run it and create the "0.0" number format, and every setter that writes text or
 * images relies on both. Parent code fills the card through the update and set methods. The id,
 * form and map-view fields are plain storage that callers read back through getters.
 */
package no.soldetec.norgeskart.ui.views;

import util.StringUtils;

import android.app.AlarmManager;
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

import app.dravetra.AppUtil;

import com.bumptech.glide.ZoomTransform;

import app.layers.PoiDrawableProvider;
import app.layers.GarveTorCheckInUtility;

import java.text.DecimalFormat;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapView;

import app.about.NoOpClickListener;

import app.markers.Poi;
import app.markers.PoiImage;

public class GarveTorDestinationView extends PercentRelativeLayout {

    public DecimalFormat distanceFormat;
    public ImageView tripTypeImageView;
    public TextView titleView;
    public TextView tripShortDescriptionView;
    public TextView distanceToView;
    public ImageView photoImageView;
    public ImageView backgroundImageView;
    public ImageView loadingImageView;
    public ImageButton menuButton;
    public TextView inactiveWarningView;

    public Poi selectedPoi;
    public long shapeId;
    public long schemaId;
    public String imageUuid;
    public double tripLength;
    public int code;
    public Form form;

    public MapView mapView;

    public GarveTorDestinationView(Context context) {
        super(context);
    }

    public GarveTorDestinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceFormat = new DecimalFormat("0.0");
        initViews();
    }

    public GarveTorDestinationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        distanceFormat = new DecimalFormat("0.0");
        initViews();
    }

    /**
     * The hiking-club check comes first and overrides both dates: such clubs always show the
     * not-part-of-season text. Otherwise a start date in the future hides the warning even when
     * the end date has already passed. An end date only counts as inactive once a full day
     * (AlarmManager.INTERVAL_DAY, 86,400,000 ms) has gone by after it. For example, an end date of
     * 0 with now at 86,400,000 is still hidden, while now at 86,400,001 shows it. A null end date
     * never shows the warning.
     */
    public final void updateInactiveWarning(Long startDate, Long endDate, String hikingClubId) {
        if (GarveTorCheckInUtility.isFriluftsraad(hikingClubId)) {
            inactiveWarningView.setText(R.string.not_part_of_season);
            inactiveWarningView.setVisibility(VISIBLE);
        } else {
            long now = System.currentTimeMillis();
            if (startDate != null && startDate > now) {
                inactiveWarningView.setVisibility(GONE);
            } else {
                if (endDate != null) {
                    if (endDate + AlarmManager.INTERVAL_DAY < now) {
                        inactiveWarningView.setText(R.string.inactive);
                        inactiveWarningView.setVisibility(VISIBLE);
                    } else {
                        inactiveWarningView.setVisibility(GONE);
                    }
                } else {
                    inactiveWarningView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The menu button and the card get click listeners so that taps are handled here and not by
     * views underneath.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.garvetor_destination_view, this);
        backgroundImageView = findViewById(R.id.backgroundImageView);
        photoImageView = findViewById(R.id.photoImageView);
        loadingImageView = findViewById(R.id.loadingImageView);
        titleView = findViewById(R.id.titleTV);
        menuButton = findViewById(R.id.menuButton);
        tripTypeImageView = findViewById(R.id.tripTypeImageView);
        tripShortDescriptionView = findViewById(R.id.tripShortDescriptionTV);
        distanceToView = findViewById(R.id.distanceToTV);
        inactiveWarningView = findViewById(R.id.inactiveWarningTV);
        menuButton.setOnClickListener(new NoOpClickListener());
        setOnClickListener(new NoOpClickListener());
    }

    /**
     * The length is stored even when it is zero or negative, and such a length leaves the distance
     * part out of the text. With a positive length 3.26, "Walk", bearing 45 and northUp true, the
     * text is "Walk - 3.3 km - 45 " followed by the lower-cased points string. With northUp false
     * the bearing is dropped, giving "Walk - 3.3 km".
     */
    public final void updateTripDescription(String tripType, double tripLength, int bearing, boolean northUp) {
        this.tripLength = tripLength;

        if (tripLength > 0) {
            String distance = distanceFormat.format(tripLength) + " " + getResources().getString(R.string.km);
            if (northUp) {
                tripShortDescriptionView.setText(tripType + " - " + distance + " - " + bearing
                        + " " + getResources().getString(R.string.points).toLowerCase());
            } else {
                tripShortDescriptionView.setText(tripType + " - " + distance);
            }

        } else {
            if (northUp) {

                tripShortDescriptionView.setText(tripType + " - " + bearing
                        + " " + getResources().getString(R.string.points).toLowerCase());
            } else {
                tripShortDescriptionView.setText(tripType);
            }
        }
    }

    public Drawable getPhoto() {
        return photoImageView.getDrawable();
    }

    public ImageView getPhotoImageView() {
        return photoImageView;
    }

    public Poi getSelectedPoi() {
        return selectedPoi;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * The code selects the icon style. When the provider has no style for that code, its default
     * style's drawable is used instead, so the icon view is always given the provider's default or
     * the code's own drawable.
     */
    public void setCode(int code) {
        this.code = code;
        PoiDrawableProvider svc = ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider();
        Drawable drawable;
        PoiImage pi = svc.getPoiStyle(code);
        if (pi == null) {
            drawable = svc.defaultStyle.drawable;
        } else {
            drawable = pi.drawable;
        }
        tripTypeImageView.setImageDrawable(drawable);
    }

    /**
     * The value is treated as metres: below 500 it keeps the metre unit, otherwise it is divided
     * by 1000 and shown in km. For example, 250 becomes "250.0" plus the metre unit, and 1234
     * becomes "1.2 km". Any value of -1 or less gives "? km". The from-your-location text is
     * appended after the distance in every case.
     */
    public void setDistanceTo(double d) {
        final String distanceString;
        if (d > -1) {
            if (d < 500) {
                distanceString = distanceFormat.format(d) + " " + getResources().getString(R.string.meters_unit);
            } else {
                distanceString = distanceFormat.format(d / 1000) + " " + getResources().getString(R.string.km);
            }
        } else {
            distanceString = "? km";
        }
        StringBuilder builder = StringUtils.newBuilder(distanceString, " ");
        builder.append(getResources().getString(R.string.from_your_location));
        distanceToView.setText(builder.toString());
    }

    /**
     * A null bitmap only shows the loading image and leaves the current photo in place. This is
     * how a caller signals that a download has begun.
     */
    public void setPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            loadingImageView.setVisibility(VISIBLE);
        } else {
            photoImageView.setImageBitmap(bitmap);

            Context ctx = getContext();
            View view = new View(ctx);
            view.setTag("c");

            // The request gets the context, the bitmap and a PhotoBlur option, and its f method is
            // called on the background view. The loading image is hidden only after that call.
            PhotoBlur options = new PhotoBlur(1);
            ZoomTransform request = new ZoomTransform();
            request.f = ctx;
            request.g = bitmap;
            request.h = options;
            request.e = false;
            request.f(backgroundImageView);

            loadingImageView.setVisibility(GONE);
        }
    }

    /**
     * Unlike setPhoto, this never changes the loading image. When the drawable is null or cannot
     * be turned into a bitmap, the background gets the same drawable unprocessed.
     */
    public void setPhotoDrawable(Drawable photo) {
        photoImageView.setImageDrawable(photo);
        if (photo != null) {
            Bitmap bitmap = AppUtil.drawableToBitmap(photo);

            if (bitmap != null) {
                Context ctx = getContext();
                View view = new View(ctx);
                view.setTag("c");
                PhotoBlur options = new PhotoBlur(1);
                ZoomTransform request = new ZoomTransform();
                request.f = ctx;
                request.g = bitmap;
                request.h = options;
                request.e = false;
                request.f(backgroundImageView);
            } else {
                backgroundImageView.setImageDrawable(photo);
            }
        } else {
            backgroundImageView.setImageDrawable(photo);
        }
    }

    /**
     * The point's order value drives the icon through setCode. A null point clears the field but
     * leaves the previous icon and code as they were.
     */
    public void setSelectedPoi(Poi selectedPoi) {
        this.selectedPoi = selectedPoi;
        if (selectedPoi != null) {
            setCode(selectedPoi.order);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public long getShapeId() { return shapeId; }

    public void setShapeId(long shape) { this.shapeId = shape; }

    public long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(long schemaId) {
        this.schemaId = schemaId;
    }

    public String getImageUuid() {
        return imageUuid;
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid = imageUuid;
    }

    public double getTripLength() {
        return tripLength;
    }

    public int getCode() {
        return code;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }
}
