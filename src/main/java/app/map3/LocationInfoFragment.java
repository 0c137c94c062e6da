/*
 * Shows a non-cancelable dialog describing one GeoPoint taken from the arguments. onCreateView
 * fills five coordinate rows (three GeoPoint.format variants, UTM and MGRS), each wired through
 * bindCoordinateRow to copy and share listeners. It computes distance and bearing from
 * TrackerModel's last location and shows altitude for the own position. It then posts a
 * PlaceLookup to a handler on the shared heightThread and starts a CacheCleanupTask, both given
 * this fragment. onResume fixes the screen orientation and onPause restores the previous request.
 */
package app.map3;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import app.dialog.BaseDialogFragment;
import app.callback2.Place;
import app.callback2.TrackerModel;
import app.map.GeoPoint;
import app.map2.ClickAction;
import okhttp3.OkHttpClient;
import app.tasks.CacheCleanupTask;
import util.ListUtils;
import app.ui.listeners.DialogFragmentKeyListener;
import app.upload.UploadLogger;
import compat.reflect.DisplayRotationCompat;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
import w7.DisplayUtils;
import app.lookup.PlaceLookup;

/**
 * ### LocationInfoFragment
 *
 * Dialog showing coordinate and place information for a map location.
 *
 * On creation it:
 *  1. Starts the background [heightThread] if it is not running yet.
 *  2. Runs a [CacheCleanupTask] for the point in the background.
 *
 * Five coordinate formats are rendered, each with a copy and share button:
 *  - Decimal degrees
 *  - Degrees/minutes
 *  - Degrees/minutes/seconds
 *  - UTM
 *  - MGRS
 *
 * Distance and bearing are measured from the last known own position.
 * A small icon at the top indicates the point source: crosshair,
 * own position, or a tapped point.
 */

public class LocationInfoFragment extends BaseDialogFragment {

    /**
     * Static, so one thread serves all instances. It is created and started by the first
     * onCreateView that finds it null.
     */
    public static HandlerThread heightThread;

    /**
     * Default constructor.
     */
    public LocationInfoFragment() {
        new DecimalFormat("#.####");
    }

    /**
     * onCreateView sets exactly one fraction digit. It formats both the kilometre distance and the
     * bearing.
     */
    public final DecimalFormat distanceFormat = new DecimalFormat();
    public final OkHttpClient httpClient = new OkHttpClient();

    public GeoPoint geoPoint = null;
    public Place mapHolder;
    /**
     * The activity's orientation request as it was before onResume locked it; onPause puts it
     * back.
     */
    public int savedOrientation;
    /**
     * Handler on heightThread's looper, so the posted PlaceLookup runs off the main thread.
     */
    public Handler initialMapHolder = null;
    public TextView placenameView;
    public TextView altitudeView;
    public TextView addressView;
    public TextView bearingView;
    public TextView distanceView;
    /**
     * Location.distanceBetween writes the distance in metres into element 0; a one-element array
     * receives only the distance.
     */
    public final float[] distanceResult = new float[1];

    /**
     * setCancelable(false) means back presses and outside touches do not dismiss the dialog.
     */
    public static LocationInfoFragment newInstance(GeoPoint geoPoint, boolean isCrosshair, boolean isOwnPosition) {
        LocationInfoFragment infoFrag = new LocationInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("geoPoint", geoPoint);
        args.putBoolean("isCrosshair", isCrosshair);
        args.putBoolean("isOwnPosition", isOwnPosition);


        infoFrag.setArguments(args);
        infoFrag.setCancelable(false);

        return infoFrag;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Restores the orientation request saved in onResume.
        requireActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Saves the current request, then pins the screen to its present orientation while the
        // dialog is in the foreground.
        savedOrientation = requireActivity().getRequestedOrientation();
        requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(requireActivity()));
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = this.getDialog();

        /*
         * The dialog should take up the full width if we are in portrait,
         * or 400 dp otherwise.
         */
        if (dialog != null && DisplayRotationCompat.getScreenOrientation(getActivity()) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || DisplayRotationCompat.getScreenOrientation(getActivity()) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // In any non-portrait orientation the window is 400 dp wide, converted to pixels for
            // the current display.
            int widthPx = (int) DisplayUtils.dpToPx(400.0F, getActivity());
            int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(widthPx, heightPx);
        }

        dialog.setOnKeyListener(new DialogFragmentKeyListener(this, 2));
    }


    @Override
    public final void onViewCreated(View mainLayout, Bundle savedInstanceState) {
    }

    // copy + share action buttons and coordinate text view.
    public final TextView bindCoordinateRow(View rootView, int copyId, int shareId, int textId) {
        // Mode 0 makes a copy listener and mode 1 a share listener, both bound to the same
        // TextView. They read the text at click time, so text set after binding is what gets
        // copied or shared.
        TextView textView = rootView.findViewById(textId);

        MaterialButton copyButton = rootView.findViewById(copyId);
        copyButton.setOnClickListener(new ActionClickListener(this, textView, 0));

        MaterialButton shareButton = rootView.findViewById(shareId);
        shareButton.setOnClickListener(new ActionClickListener(this, textView, 1));

        return textView;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getContext().getResources().getString(R.string.nautical_mile_unit);
        DecimalFormat format = distanceFormat;
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
        if (heightThread == null) {
            heightThread = new HandlerThread("HeightRequestHandler", 1);
            heightThread.start();
        }
        HandlerThread handlerThread = heightThread;
        // heightThread has been started just above, which getLooper needs in order to return its
        // looper.
        initialMapHolder = new Handler(handlerThread.getLooper());

        View rootView = inflater.inflate(R.layout.fragment_location_info, container, false);
        geoPoint = (GeoPoint) getArguments().getSerializable("geoPoint");

        ImageButton closeBtn = (ImageButton) rootView.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(new ClickAction(this, 24));
        ImageView imgView = (ImageView) rootView.findViewById(R.id.positionSrcIV);

        boolean isCrosshair = getArguments().getBoolean("isCrosshair", false);
        boolean isOwnPosition = getArguments().getBoolean("isOwnPosition", false);
        int imageResource;
        // Crosshair wins when both flags are set; with neither set, the tapped-point icon is
        // shown.
        if (isCrosshair) {
            imageResource = R.drawable.crosshair;
            imgView.setImageResource(imageResource);
        } else if (isOwnPosition) {
            imageResource = R.drawable.ic_my_location;
            imgView.setImageResource(imageResource);
        } else {
            imageResource = R.drawable.pan_tool_alt;
            imgView.setImageResource(imageResource);
        }

        // rows
        TextView decimalDegreesView = bindCoordinateRow(rootView,
                R.id.copyDecimalDegreesButton, R.id.shareDecimalDegreesButton, R.id.decimalDegreesTV);
        TextView degreesMinutesView = bindCoordinateRow(rootView,
                R.id.copyDegreesMinutesButton, R.id.shareDegreesMinutesButton, R.id.degreesMinutesTV);
        TextView degreesMinutesSecondsView = bindCoordinateRow(rootView,
                R.id.copyDegreesMinutesSecondsButton, R.id.shareDegreesMinutesSecondsButton, R.id.degreesMinutesSecondsTV);
        TextView utmView = bindCoordinateRow(rootView,
                R.id.copyUTMButton, R.id.shareUTMButton, R.id.utmTV);
        TextView mgrsView = bindCoordinateRow(rootView,
                R.id.copyMGRSButton, R.id.shareMGRSButton, R.id.mgrsTV);


        // Each format mode returns a two-element array, which is shown joined by two spaces.
        String[] lonLat = GeoPoint.format(this.geoPoint, 1);
        decimalDegreesView.setText(lonLat[0] + "  " + lonLat[1]);


        String[] str = GeoPoint.format(this.geoPoint, 2);
        degreesMinutesView.setText(str[0] + "  " + str[1]);


        String[] lonLat1 = GeoPoint.format(this.geoPoint, 3);
        degreesMinutesSecondsView.setText(lonLat1[0] + "  " + lonLat1[1]);

        // UTM and MGRS rows.
        UtmCoordinate utm = GridConverter.toUtm(23, geoPoint, null);
        // Zone and latitude band are joined without a space. Easting and northing are truncated to
        // whole metres by the int cast, so 597312.8 becomes 597312.
        String res = "" + utm.zone + utm.latBand + " " + (int) utm.easting + " " + (int) utm.northing;
        utmView.setText(res);

        UploadLogger mgrs = GridConverter.toMgrs(this.geoPoint);
        // The first two fields of the MGRS result are joined directly; the remaining fields are
        // separated by single spaces.
        mgrsView.setText(mgrs.logLevel + (String) mgrs.target + " " + (String) mgrs.prefix + " " + (String) mgrs.tag);

        this.placenameView = (TextView) rootView.findViewById(R.id.placenameTV);
        this.altitudeView = (TextView) rootView.findViewById(R.id.altitudeTV);
        this.addressView = (TextView) rootView.findViewById(R.id.addressTV);
        this.bearingView = (TextView) rootView.findViewById(R.id.bearingTV);
        this.distanceView = (TextView) rootView.findViewById(R.id.distanceTV);

        // Get the last known location and update the distance view.
        TrackerModel serviceRegistry = TrackerModel.getInstance();
        Location lastLocation = serviceRegistry.lastLocation;

        if (lastLocation != null) {

            double lat1 = lastLocation.getLatitude();
            double long1 = lastLocation.getLongitude();
            // coordinate.y is passed as latitude and coordinate.x as longitude, here and in the
            // bearing target below.
            Location.distanceBetween(lat1, long1, this.geoPoint.coordinate.y, this.geoPoint.coordinate.x, this.distanceResult);
            float[] distanceResults = this.distanceResult;
            float distance = distanceResults[0];
            StringBuilder sb;
            TextView distanceText;
            // Below 1000 m the distance is rounded to whole metres, so 742.6 shows "743 m". From
            // 1000 m it is divided by 1000 and formatted with one decimal, so 1234 m becomes 1.2
            // before " km" is added.
            if (distance < 1000) {
                distanceText = this.distanceView;
                sb = new StringBuilder();
                distance = (float) Math.round(distanceResults[0]);
                sb.append(Integer.toString((int) distance)).append(" m");
                distanceText.setText(sb.toString());

            } else {
                distanceText = this.distanceView;
                sb = new StringBuilder();

                DecimalFormat kmFormat = distanceFormat;
                double distanceMeters = distanceResults[0];
                double dist_km = distanceMeters / 1000.0;
                String distStr = ListUtils.appendFormatted(kmFormat, dist_km, sb, " km");
                distanceText.setText(distStr);
            }

            float bearing_ne = 0;
            Location loc_tmp = new Location("updateDirectionToCrosshair");
            loc_tmp.setLatitude(this.geoPoint.coordinate.y);
            loc_tmp.setLongitude(this.geoPoint.coordinate.x);
            bearing_ne = lastLocation.bearingTo(loc_tmp);

            double bearing_ne_d = bearing_ne;
            // bearingTo returns degrees in the range -180 to 180, and negatives are shifted into
            // 0–360, so -45 becomes 315.
            if (bearing_ne < 0) bearing_ne_d += 360;
            sb = new StringBuilder();

            String bearingStr = ListUtils.appendFormatted(distanceFormat, bearing_ne_d, sb, "°");
            this.bearingView.setText(bearingStr);
        } else {
            // With no known location, placeholders replace distance and bearing.
            this.distanceView.setText("-  m");
            this.bearingView.setText("- °");
        }

        // Check if the information is from my position and set the altitude.
        if (isOwnPosition && lastLocation != null) {
            if (lastLocation.hasAltitude()) {
                Resources resources = ApplicationController.instance.getResources();
                String heightStr = resources.getString(R.string.meter_above_sea_unit);

                StringBuilder sb2 = new StringBuilder();
                int altitude = (int) Math.round(lastLocation.getAltitude());
                String altStr = sb2.append("" + altitude).append(" ").append(heightStr).toString();
                altitudeView.setText(altStr);
            }

        }

        // The lookup receives the own-position flag and runs on heightThread through the handler.
        initialMapHolder.post(new PlaceLookup(this, isOwnPosition));


        // Started after every view field is assigned, and receives both this fragment and the
        // point.
        CacheCleanupTask cleanupTask = new CacheCleanupTask(this, geoPoint);
        cleanupTask.execute();
        return rootView;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }


}
