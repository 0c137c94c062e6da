/*
 * Runs one of two jobs on a background thread, chosen by which constructor is used. The
 * MapActivity constructor sets mode 0: doInBackground clears the tile table and deletes the
 * map-series directory under external files, then onPostExecute stores the next auto-delete time
 * and evicts the image cache. The fragment constructor sets mode 1: doInBackground queries an
 * address point-search web service for the given location and stores the parsed place in the
 * fragment's mapHolder, then onPostExecute writes that place's name and address into the
 * fragment's addressView. The mode, owner and cacheDir fields are set once at construction and
 * read by both callbacks.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import okhttp3.Request;

import app.dravetra.GeoFileUtils;
import app.callback2.Place;
import app.map.GeoPoint;
import app.map3.LocationInfoFragment;
import app.storage2.TileDao;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import w7.DisplayUtils;

import okhttp3.internal.connection.RealCall;

/**
 * Deletes all cached map files, or looks up the nearest address of a
 * location, in an async task.
 */
public final class CacheCleanupTask extends AsyncTask<Void, Void, Object> {

    // 0: delete cached map files, otherwise look up the address of a location
    public final int mode;

    /**
     * In mode 0 this holds a File for the map-series directory, or null when there is no external
     * files directory; in mode 1 it holds a GeoPoint location. doInBackground casts it according
     * to mode.
     */
    public Serializable cacheDir;

    /**
     * This is the MapActivity in mode 0 or the LocationInfoFragment in mode 1; mode 1 casts it to
     * use its httpClient and to set and read mapHolder.
     */
    public final Object owner;

    public CacheCleanupTask(LocationInfoFragment locationInfoDetailsFragment, GeoPoint location) {
        this.mode = 1;
        this.owner = locationInfoDetailsFragment;
        this.cacheDir = location;
    }

    public CacheCleanupTask(MapActivity mapActivity) {
        this.mode = 0;
        this.owner = mapActivity;
        File cacheDir = mapActivity.getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable; cacheDir then
        // stays null and doInBackground deletes nothing.
        if (cacheDir != null) {
            this.cacheDir = new File(cacheDir.getAbsolutePath() + "/kartserier/");
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (mode == 0) {
            // Schedule the next automatic deletion
            long nextDeleteTime = DisplayUtils.getNextAutoDeleteTime();
            SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
            editor.putLong("nextAutoDeleteTimeMS", nextDeleteTime);
            // commit writes synchronously, so the next scheduled time is stored before the image
            // cache is evicted.
            editor.commit();

            // Clear cached images
            ApplicationController.instance.getServiceRegistry().imageCache.evictAll();
            return;
        }

        // Tekst til tilføyd toppen av stedsdetaljer
        if (((LocationInfoFragment) this.owner).mapHolder != null) {
            ((LocationInfoFragment) this.owner).addressView
                    .setText(((LocationInfoFragment) this.owner).mapHolder.name + ", "
                            + ((LocationInfoFragment) this.owner).mapHolder.address);
        }
    }

    @Override
    public final Object doInBackground(Void... params) {
        if (mode == 0) {
            // The false result is not read by onPostExecute, which still schedules the next
            // deletion and evicts the image cache.
            if (cacheDir == null) {
                return false;
            }

            // Remove all entries from tiles db table
            ((TileDao) ApplicationController.instance.getServiceRegistry().getService("tiles")).clearAll();

            // Remove all files from data path
            GeoFileUtils.deleteDirectory((File) cacheDir);

            return true;
        }

        try {
            GeoPoint location = (GeoPoint) cacheDir;
            // Latitude comes from coordinate.y and longitude from coordinate.x; the query asks for
            // one hit per page, page 0, within radius 1000.
            String uriStr = "https://ws.geonorge.no/adresser/v1/punktsok?radius=1000&lat=" + location.coordinate.y
                    + "&lon=" + location.coordinate.x + "&treffPerSide=1&side=0";

            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url(uriStr);
            httpRequestBuilder.addHeader("Content-Type", "application/json; UTF-8");
            httpRequestBuilder.get();

            final Request httpRequest = httpRequestBuilder.build();
            OkHttpClient httpClient = ((LocationInfoFragment) owner).httpClient;
            // Executes the request synchronously, which is allowed here because doInBackground
            // runs off the main thread.
            RealCall httpCall = new RealCall(httpClient, httpRequest, false);
            Response httpResponse = httpCall.execute();

            int responseCode = httpResponse.code();
            // Any status other than 200 is logged, the response is closed to release its
            // connection, and null is returned with mapHolder unchanged.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d("LocationInfoDetailsFrg", "Search: failed with code " + responseCode +
                        "and msg " + httpResponse.message());
                Log.e("LocationInfoDetailsFrg", "Could not search address, service returned code "
                        + responseCode);
                httpResponse.close();
                return null;
            }

            // A missing adresser array or missing field throws JSONException, which the catch
            // below logs.
            String body = httpResponse.body().string();

            JSONObject jsonObject = new JSONObject(body);

            // Henter kun ut adresser
            JSONArray jsonAdresser = jsonObject.getJSONArray("adresser");

            Log.d("Antall adresser", Integer.toString(jsonAdresser.length()));

            // Each address found replaces mapHolder, so with one hit requested the fragment ends
            // up with that single place; with zero hits mapHolder is not touched.
            for (int i = 0; i < jsonAdresser.length(); ++i) {
                JSONObject adresse = jsonAdresser.getJSONObject(i);
                String postalCode = adresse.getString("postnummer");
                String city = adresse.getString("poststed");
                String municipal = adresse.getString("kommunenavn");
                String adresssetekst = adresse.getString("adressetekst");
                // Posisjonen er i annet objekt:
                JSONObject representasjonspunkt = adresse.getJSONObject("representasjonspunkt");
                double lat = representasjonspunkt.getDouble("lat");
                double lng = representasjonspunkt.getDouble("lon");

                ((LocationInfoFragment) owner).mapHolder = new Place(postalCode, city, municipal,
                        adresssetekst, lat, lng, "");
            }

        } catch (Exception ex) {
            // Network, I/O and JSON errors all end here and return null, leaving mapHolder as it
            // was.
            Log.e("LocationInfoDetailsFrg", "Exception while parsing result from address search Kartverket", ex);
            return null;
        }

        // Mode 1 returns null on every path; the result is passed through the fragment's mapHolder
        // instead.
        return null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
