/*
 * Reacts to each location update by checking whether the device stands at a check-in point of the
 * one data table it queries, and offers a check-in dialog when it does. A fix must pass several
 * filters, then feeds either stale-clock detection or the proximity search. Nearby points are
 * cached in GarveTorCheckInUtility.nearbyFeatures and re-queried by tile keys only after a move of
 * more than 200 m. Visits within 50 m are recorded, and the nearest such point can open the
 * dialog. The map is redrawn afterwards when a trail or track is active.
 */
package app.layers;

import android.content.ContentValues;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import app.callback2.TrackerModel;
import app.layers2.LayerConfig;
import app.map.GeoPoint;
import app.markers.Poi;
import app.selection.AlertDialogBuilder;
import app.storage.GarveTorPendingDao;
import app.storage.GarveTorVisitedDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.support.MultiPurposeHelper;
import app.bratevel.CheckInDialog;
import projection.CoordinateConverter;
import projection.Projection;
import app.geometry.Coordinate;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
import geo.utm.UtmTileProjection;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;

/**
 * Observer for location updates; the activity supplies the map projection, the fragment manager
 * and the dialog context.
 */
public final class GarveTorLocationObserver implements Observer {
    public final MapActivity mapActivity;

    public GarveTorLocationObserver(MapActivity mapActivity2) {
        this.mapActivity = mapActivity2;
        int i = GarveTorCheckInUtility.largeTimeDiffCount;
    }

    @Override // java.util.Observer
    public final void update(Observable observable, Object obj) {
        // The observable must pass a Location; any other argument throws ClassCastException here.
        Location location = (Location) obj;
        int i = GarveTorCheckInUtility.largeTimeDiffCount;
        MultiPurposeHelper sharedInstance = MultiPurposeHelper.getSharedInstance();
        boolean supported = sharedInstance.isSupported(3);
        MapActivity mapActivity2 = this.mapActivity;
        // Check-in logic runs only when feature 3 is supported and a session id is stored, for
        // example by GarveTorCheckInUtility.loginWithStoredCredentials; otherwise only the redraw
        // at the end happens.
        if (supported && LayerConfig.getGarvetorSessionId() != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Location.isMock exists only from API 31, so older devices cannot drop mock fixes.
            // Only GPS fixes with a nonzero accuracy of at most 100 m and a speed of at most 6 m/s
            // go further.
            if (sdkInt >= 31 && location.isMock()) {
                Log.d("GarveTorCheckInUtility", "Mock location is ignored");
            } else if (location.getProvider().equals("gps") && location.getAccuracy() != 0.0f
                    && !(location.getAccuracy() > 100.0f) && !(location.getSpeed() > 6.0f)) {
                // The layer catalog must exist and report hasLocation; its lastLocation field
                // remembers where the nearby points were last queried.
                LayerCatalog serviceRegistry = ApplicationController.instance.getServiceRegistry();
                if (serviceRegistry != null && serviceRegistry.hasLocation) {
                    boolean z;
                    // Age of the fix in ms; it is negative when the fix time is ahead of the
                    // device clock.
                    long currentTimeMillis = System.currentTimeMillis() - location.getTime();
                    Location location2 = GarveTorCheckInUtility.lastLocation;
                    // z is true when the fix repeats the previous fix's exact coordinates; such
                    // repeats are not counted as stale below.
                    if (location2 == null || location.getLatitude() != location2.getLatitude() || location.getLongitude() != location2.getLongitude()) {
                        z = false;
                    } else {
                        z = true;
                    }
                    // Stored before the age check, so the next update compares against this fix
                    // even if this one turns out stale.
                    GarveTorCheckInUtility.lastLocation = location;
                    // A fix counts as current when it is at most 10 minutes (600000 ms) off the
                    // device clock in either direction; below API 26 the age is not checked at
                    // all.
                    if (sdkInt < 26 || Math.abs(currentTimeMillis) <= 600000) {
                        GarveTorCheckInUtility.largeTimeDiffCount = 0;
                        Location location3 = serviceRegistry.lastLocation;
                        // Points are re-queried only on the first current fix or after moving more
                        // than 200 m from where the last query was made; otherwise the cached list
                        // is reused.
                        if (location3 == null || location.distanceTo(location3) > 200.0d) {
                            PointDao pointDao = PointDao.getInstance();
                            Projection projection = mapActivity2.mapView.getProjection();
                            StringBuilder sb = new StringBuilder("SELECT * FROM points WHERE SUBSTR(merkatorquadkey,1,");
                            // The compared key prefix is 13 characters, or 11 when the map view
                            // uses the UTM tile projection, matching the zoom levels used for the
                            // keys below.
                            sb.append(13 - (!(projection instanceof UtmTileProjection) ? 0 : 2));
                            sb.append(") IN (");
                            // Tile keys of the corners of a box reaching 700 m around the position
                            ArrayList tileKeys;
                            // The 0.7 km offset is turned into degrees, using about 110.574 km per
                            // degree of latitude and 110.573·cos(latitude) km per degree of
                            // longitude. At 60°N cos is 0.5, so d2 ≈ 0.00633° and d3 ≈ 0.7 / 55.29
                            // ≈ 0.01266°.
                            if (projection instanceof CoordinateConverter) {
                                tileKeys = new ArrayList();
                                GeoPoint[] geoPointArr2 = new GeoPoint[4];
                                double radians = Math.cos(Math.toRadians(location.getLatitude())) * 110.572833d;
                                double d = ((double) 700) / 1000.0d;
                                double d2 = d / 110.574235d;
                                double d3 = d / radians;
                                double latitude = location.getLatitude() - d2;
                                double longitude = location.getLongitude() - d3;
                                double latitude2 = location.getLatitude() + d2;
                                double longitude2 = location.getLongitude() + d3;
                                GeoPoint geoPoint = new GeoPoint(latitude, longitude);
                                GeoPoint geoPoint2 = new GeoPoint(latitude, longitude2);
                                GeoPoint geoPoint3 = new GeoPoint(latitude2, longitude);
                                GeoPoint geoPoint4 = new GeoPoint(latitude2, longitude2);
                                geoPointArr2[0] = geoPoint;
                                geoPointArr2[1] = geoPoint2;
                                geoPointArr2[2] = geoPoint3;
                                geoPointArr2[3] = geoPoint4;
                                // Keys come from the catalog's projection at zoom 13, not from the
                                // map view's projection; corners falling in the same tile share
                                // one key, so the list holds one to four keys.
                                Projection projection2 = ApplicationController.instance.getServiceRegistry().projection;
                                for (int i2 = 0; i2 < 4; i2++) {
                                    GeoPoint geoPoint5 = geoPointArr2[i2];
                                    Coordinate tilePoint = new Coordinate();
                                    projection2.project(geoPoint5, 13, tilePoint);
                                    String tileKey = projection2.tileKey(Projection.keyOf(tilePoint), 13);
                                    if (!tileKeys.contains(tileKey)) {
                                        tileKeys.add(tileKey);
                                    }
                                }
                            } else {
                                ArrayList arrayList = new ArrayList();
                                // The fix is converted with zone 33 forced, the corners are placed
                                // 700 m away in northing and easting, and each corner is keyed at
                                // zoom 11 with the shared zone-33 projection.
                                UtmCoordinate utm = GridConverter.toUtm(23, new GeoPoint(location.getLatitude(), location.getLongitude()), 33);
                                UtmCoordinate[] utmCoordinateArr = {new UtmCoordinate(utm.northing - 700.0d, utm.easting - 700.0d, 'v', 33), new UtmCoordinate(utm.northing + 700.0d, utm.easting - 700.0d, 'v', 33), new UtmCoordinate(utm.northing - 700.0d, utm.easting + 700.0d, 'v', 33), new UtmCoordinate(utm.northing + 700.0d, utm.easting + 700.0d, 'v', 33)};
                                for (int i3 = 0; i3 < 4; i3++) {
                                    UtmCoordinate utmCoordinate = utmCoordinateArr[i3];
                                    Coordinate tilePoint2 = new Coordinate();
                                    GarveTorCheckInUtility.utmProjection.toTileCoords(utmCoordinate, 11, tilePoint2);
                                    String tileKey2 = GarveTorCheckInUtility.utmProjection.tileKey(Projection.keyOf(tilePoint2), 11);
                                    if (!arrayList.contains(tileKey2)) {
                                        arrayList.add(tileKey2);
                                    }
                                }
                                tileKeys = arrayList;
                            }
                            // Builds the IN list as quoted, comma-separated keys, e.g. 'k1','k2';
                            // a separator goes before every key except the first.
                            String str = "";
                            Iterator it = tileKeys.iterator();
                            while (it.hasNext()) {
                                String str2 = (String) it.next();
                                if (str.length() > 0) {
                                    str = str.concat(",");
                                }
                                StringBuilder sb2 = new StringBuilder(str);
                                sb2.append("'");
                                sb2.append(str2);
                                sb2.append("'");
                                str = sb2.toString();
                            }
                            sb.append(str);
                            sb.append(") AND datatable = 'DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f'");
                            // The result replaces the shared cache, and the catalog's lastLocation
                            // moves here so that the 200 m check measures from this query.
                            GarveTorCheckInUtility.nearbyFeatures = pointDao.queryPoints(sb.toString(), null);
                            serviceRegistry.lastLocation = location;
                        }
                        // Runs on every current fix with fresh or cached points, keeping the
                        // nearest point and its distance while scanning.
                        if (GarveTorCheckInUtility.nearbyFeatures.size() != 0) {
                            Iterator it2 = GarveTorCheckInUtility.nearbyFeatures.iterator();
                            double d4 = Double.MAX_VALUE;
                            Poi poi = null;
                            while (it2.hasNext()) {
                                Poi poi2 = (Poi) it2.next();
                                Location location4 = new Location("GarveTor");
                                // The point's coordinate y serves as latitude and x as longitude;
                                // distanceTo gives metres.
                                location4.setLatitude(poi2.locationInfo.coordinate.y);
                                location4.setLongitude(poi2.locationInfo.coordinate.x);
                                double distanceTo = (double) location.distanceTo(location4);
                                if (poi == null || distanceTo < d4) {
                                    poi = poi2;
                                    d4 = distanceTo;
                                }
                                // Every point within 50 m, not only the nearest, gets its visit
                                // time written. replace overwrites a row with the same key instead
                                // of adding one. Nothing is written when the visited database is
                                // not open or no registration record matches the point id.
                                if (distanceTo < 50.0d) {
                                    Record byShapeId = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findByShapeId(poi2.id);
                                    if (byShapeId != null) {
                                        long currentTimeMillis2 = System.currentTimeMillis();
                                        String string = byShapeId.getString("id");
                                        GarveTorVisitedDao garveTorVisitedDao = GarveTorVisitedDao.getInstance();
                                        if (garveTorVisitedDao.database != null) {
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("dest_id", string);
                                            contentValues.put("visitedtime", Long.valueOf(currentTimeMillis2));
                                            garveTorVisitedDao.database.replace("tellturvisited", null, contentValues);
                                        }
                                    }
                                }
                            }
                            // Only the nearest point, when within 50 m, can open the dialog; poi
                            // is non-null here because d4 drops below MAX_VALUE only once a point
                            // has been assigned.
                            if (d4 < 50.0d) {
                                Record byShapeId2 = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findByShapeId(poi.id);
                                if (byShapeId2 != null) {
                                    String string2 = byShapeId2.getString("id");
                                    String string3 = byShapeId2.getString("navn");
                                    GarveTorPendingDao instance = GarveTorPendingDao.getInstance();
                                    // The registration id goes into the condition unquoted. Any
                                    // pending check-in for the same destination in the last 2
                                    // hours (7200000 ms) suppresses the dialog.
                                    StringBuilder sb3 = new StringBuilder("dest_id = ");
                                    sb3.append(string2);
                                    sb3.append(" AND visitedtime >= ");
                                    sb3.append(System.currentTimeMillis() - 7200000);
                                    boolean z3 = instance.queryPending(sb3.toString()).size() > 0;
                                    // The dialog is also skipped while a check-in dialog is
                                    // resumed, so repeated fixes at one spot do not stack dialogs.
                                    if (!CheckInDialog.resumed && !z3) {
                                        CheckInDialog.newInstance(string2, string3).show(mapActivity2.getSupportFragmentManager(), "GarvetorCheckInDialog");
                                    }
                                }
                            }
                        }
                    } else {
                        // Only stale fixes with new coordinates raise the counter, so a frozen,
                        // repeated position is not counted.
                        if (!z) {
                            GarveTorCheckInUtility.largeTimeDiffCount++;
                        }
                        // The warning appears from the fourth counted stale fix onward, at most
                        // once per hour (3600000 ms after the last alert), and must be dismissed
                        // with OK.
                        if (GarveTorCheckInUtility.largeTimeDiffCount > 3 && System.currentTimeMillis() - GarveTorCheckInUtility.lastAlertTime > 3600000) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mapActivity2);
                            alertDialogBuilder.title = "GarveTor";
                            alertDialogBuilder.cancelable = false;
                            alertDialogBuilder.cancelOnTouchOutside = false;
                            alertDialogBuilder.setMessage(R.string.too_large_diff_gps_time_garvetor_auto);
                            alertDialogBuilder.setPositiveButton(R.string.ok);
                            alertDialogBuilder.show();
                            GarveTorCheckInUtility.lastAlertTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
        // Runs for every update, including ignored and stale fixes; the map view is invalidated
        // whenever a trail is being collected or a current track exists.
        TrackerModel instance2 = TrackerModel.getInstance();
        if (instance2.collectTrail || instance2.currentTrack != null) {
            int i4 = MapActivity.NO_REQUEST_CODE;
            mapActivity2.mapView.postInvalidate();
        }
    }
}
