/*
 * A Runnable carrying a kind, a target and a payload. Its run method casts the target and payload
 * to the types that kind expects and performs one step. Kinds 0 to 2 show billing toasts for a
 * SubscriptionClickListener; 3 and 5 write place-name and altitude lookups into views; 4 shows an
 * invalid-map dialog; 6 fetches crosshair info and posts a kind 5 runnable to the UI thread; 7
 * recenters a MapView on a location. Any other kind saves a bitmap as JPEG and records its path.
 */
package app.category;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import app.callback2.CallbackDispatcher;
import app.callback2.CultureHistoryItem;
import app.images.ImageSaveTask;
import app.lookup.PlaceLookup;
import app.map.GeoPoint;
import app.map3.LocationInfoFragment;
import app.map.overlay.TileOverlay;
import app.selection.AlertDialogBuilder;
import app.storage2.RegistrationsDao;
import app.tiles.InternetTileLoader;
import app.tiles.TileRequest;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.MapView;

public final class UiTaskRunnable
        implements Runnable
{
    public final int kind;
    public final Object target;
    public final Object payload;

    public UiTaskRunnable(int what, Object target, Object payload) {
        this.kind = what;
        this.target = target;
        this.payload = payload;
    }

    public void run()
    {
        switch (this.kind) {
            case 0:
                // Kind 0: target is a SubscriptionClickListener, and the billing result's debug
                // message is appended to the localized error text.
                Toast.makeText(ApplicationController.instance.getApplicationContext(),
                        ((SubscriptionClickListener) this.target).fragment.getString(R.string.problem_getting_subscription) + ((com.android.billingclient.api.BillingResult) this.payload).getDebugMessage(),
                        Toast.LENGTH_LONG).show();
                break;
            // Kind 1 shows the same toast, but the target is an f_2 whose h field holds the
            // SubscriptionClickListener.
            case 1:

                Toast.makeText(ApplicationController.instance.getApplicationContext(),
                        ((SubscriptionClickListener) ((com.google.android.play.core.appupdate.f_2) this.target).h).fragment.getString(R.string.problem_getting_subscription) + ((com.android.billingclient.api.BillingResult) this.payload).getDebugMessage(),
                        Toast.LENGTH_LONG).show();
                break;
            case 2:
                // The payload must hold at least two ints. If list[1] > 0, the two-value format
                // uses list[0] and list[1]; otherwise list[0] > 1 picks the multiple format, and
                // anything else picks the single one. Examples: {1,2} gives the first format,
                // {3,0} the multiple one and {1,0} the single one.
                int[] list = (int[])this.payload;
                if(list[1] > 0){
                    Toast.makeText(ApplicationController.instance.getApplicationContext(),
                            String.format(((SubscriptionClickListener) ((com.google.android.play.core.appupdate.f_2) this.target).h).fragment.getResources().getString(R.string.subscription_process_result).toString(), list[0], list[1]) ,
                            Toast.LENGTH_SHORT).show();
                } else if ( list[0] > 1 ){
                    Toast.makeText(ApplicationController.instance.getApplicationContext(),
                            String.format(((SubscriptionClickListener) ((com.google.android.play.core.appupdate.f_2) this.target).h).fragment.getResources().getString(R.string.subscription_process_result_multiple).toString(), list[0]),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ApplicationController.instance.getApplicationContext(),
                            String.format(((SubscriptionClickListener) ((com.google.android.play.core.appupdate.f_2) this.target).h).fragment.getResources().getString(R.string.subscription_process_result_single).toString(), list[0]),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3: {
                CallbackDispatcher data =
                        (CallbackDispatcher)this.payload;
                // The dispatcher's owner holds the place name and its payload holds the altitude
                // as an Integer. A null leaves the matching view unchanged.
                String placename = (String)data.owner;
                if (placename != null) {
                    ((LocationInfoFragment) ((PlaceLookup)this.target).fragment).placenameView.setText(placename);
                }
                // skipAltitude suppresses the altitude. Otherwise an altitude of 120 shows as "120
                // " followed by the meter-above-sea unit.
                if ((!((PlaceLookup)this.target).skipAltitude) && ((Integer)data.payload != null)) {
                    ((LocationInfoFragment) ((PlaceLookup)this.target).fragment).altitudeView.setText(((Integer)data.payload).intValue() + " " + ApplicationController.instance.getResources().getString(R.string.meter_above_sea_unit));
                }
                break;
            }
            case 4:
                // A cancelable, auto-dismissing dialog on the overlay's activity, with the tile
                // request's quad name as its message.
                AlertDialogBuilder builder = new AlertDialogBuilder(((TileOverlay)this.target).activity);
                builder.cancelable = true;
                builder.autoDismiss = true;
                builder.setTitle(R.string.invalid_own_map);
                builder.setMessage(((TileRequest)this.payload).quad.name);
                builder.okText = "Ok";
                builder.show();
                break;
            case 5: {
                CallbackDispatcher data =
                        (CallbackDispatcher)this.payload;
                // Kind 5 is posted by kind 6 with that runnable as its target, so the view is
                // reached through that runnable's own target.
                LocationInfoViewOpaque infoView = (LocationInfoViewOpaque) ((UiTaskRunnable)this.target).target;
                Integer i = (Integer)data.payload;
                // A null altitude keeps the previous infoView.altitude and shows it in the other
                // colour.
                if (i != null) {
                    infoView.altitude = i;
                    infoView.crosshairCoordinateView.setTextColor(-65536);
                } else {
                    infoView.crosshairCoordinateView.setTextColor(-7829368);
                }
                infoView.crosshairCoordinateView.setText(infoView.altitude + " " + infoView.altitudeUnit);
                String placename = (String)data.owner;
                // A found name is stored and shown. Without one the placeholder view is hidden,
                // and its text is still set to the previously stored placeholderText.
                if (placename != null) {
                    infoView.placeholderText = placename;
                    infoView.placeholderView.setTextColor(-65536);

                } else {

                    infoView.placeholderView.setVisibility(8);
                }
                infoView.placeholderView.setText(infoView.placeholderText);
                break;
            }
            case 6: {
                LocationInfoViewOpaque infoView = (LocationInfoViewOpaque) this.target;
                // Records the center as lastMapCenter before the lookup. The lookup runs on the
                // current thread, and only the view update is posted to the UI thread.
                GeoPoint center = infoView.lastMapCenter = (GeoPoint) this.payload;
                CallbackDispatcher data = new CallbackDispatcher(2).fetchCrosshairInfo(center, false, false, 100, 4);
                ((Activity) infoView.getContext()).runOnUiThread(new UiTaskRunnable(5, this, data));
                break;
            }
            case 7:
                MapView view = (MapView)this.target;
                // Recenters only when slaveToPosition is set and a location was given.
                if ((view.slaveToPosition) && (this.payload != null)) {
                    Location location = (Location)this.payload;
                    view.setMapCenter(new GeoPoint(location.getLatitude(), location.getLongitude()), true, false);
                }
                break;
            default:
                // Without a target file the bitmap is not saved and nothing else happens.
                if (((ImageSaveTask)this.target).targetFile != null) {
                    try {
                        ((ImageSaveTask)this.target).targetFile.getAbsoluteFile().getParentFile().mkdirs();
                        ((ImageSaveTask)this.target).targetFile.createNewFile();
                        // Parent directories and the file are created first. The stream is closed
                        // in finally even if compress throws, and the JPEG is written at quality
                        // 80.
                        FileOutputStream out = new FileOutputStream(((ImageSaveTask)this.target).targetFile);
                        try {
                            ((Bitmap)this.payload).compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // Only after the write does the record's field get the file path, the
                        // file's size get added to InternetTileLoader.totalBytes, and the callback
                        // item's imageUrl become that path. CultureDetailFragment treats a path
                        // without "http" as a local file.
                        RegistrationsDao regService = (RegistrationsDao) ApplicationController.instance.getServices().getDao(((ImageSaveTask)this.target).schemaId);
                        regService.updateTextField(((ImageSaveTask)this.target).recordId, ((ImageSaveTask)this.target).fieldName, ((ImageSaveTask)this.target).targetFile.getAbsolutePath());
                        InternetTileLoader.totalBytes.addAndGet(((ImageSaveTask)this.target).targetFile.length());
                        ((CultureHistoryItem) ((ImageSaveTask)this.target).callback.f).imageUrl =
                                ((ImageSaveTask)this.target).targetFile.getAbsolutePath();
                    } catch (IOException e) {
                        // An IOException at any step skips the remaining steps, so the record and
                        // imageUrl may stay unchanged.
                        Log.e("IOException", e.getLocalizedMessage(), e);
                    }
                }
                break;
        }
    }
}
