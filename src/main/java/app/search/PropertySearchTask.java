/*
 * Looks up a property by municipality number, gnr, bnr and fnr. onPreExecute empties the
 * activity's result list. doInBackground posts the identifiers as JSON and converts each returned
 * UTM point to latitude/longitude. onPostExecute copies the task's own results list into the
 * activity and refreshes its adapter, so the activity sees the hits only after the background work
 * has finished.
 */
package app.search;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.geometry.Coordinate;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.AddressSearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback2.Place;

/**
 * Task to search for properties by municipality number, gnr, bnr and fnr
 */
public final class PropertySearchTask extends AsyncTask<Void, Integer, Void> {
    public final AddressSearchActivity activity;
    public final String municipalityNumber;
    public final String gnr;
    public final Integer bnr;
    public final String fnr;
    /**
     * Owned by this task: filled on the worker thread and read only in onPostExecute.
     */
    public final ArrayList<Place> results = new ArrayList<>();

    public PropertySearchTask(AddressSearchActivity activity, String kommunenr, String gnr, Integer bnr, String fnr)
    {
        this.activity = activity;
        this.municipalityNumber = kommunenr;
        this.gnr = gnr;
        this.bnr = bnr;
        this.fnr = fnr;
    }

    @Override
    public final void onPreExecute()
    {
        activity.results.clear();
        activity.adapter.notifyDataSetChanged();
        super.onPreExecute();
    }

    @Override
    public final Void doInBackground(Void... params) {


        final Integer bnr = this.bnr;
        final String gnr = this.gnr;
        final String kommunenr = municipalityNumber;

        try {
            // Built by concatenation. municipalityNumber and bnr go in unquoted as numbers, while
            // gnr and fnr are quoted, and a null one becomes the string "null". For example, 301,
            // "208", 1, null gives
            // {"municipalityNumber":301,"gnr":"208","bnr":1,"fnr":"null",...}.
            String urlParameters = "{\"municipalityNumber\":" + kommunenr + ",\"gnr\":" + JSONObject.quote(String.valueOf(gnr)) + ",\"bnr\":" + bnr + ",\"fnr\":" + JSONObject.quote(String.valueOf(fnr)) + ",\"page\":1,\"start\":0,\"limit\":25}";
            Log.d("Search string: ", urlParameters);

            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), urlParameters);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url("https://property-search.example/WebServices/matrikkel/Matrikkelsok.asmx/FindPropertiesById");
            builder.header("Content-Type", "application/json; UTF-8");
            builder.method("POST", body);
            okhttp3.Request request = builder.build();
            okhttp3.Response response = new okhttp3.internal.connection.RealCall(client, request, false).execute();



            // A non-200 reply leaves result empty, so new JSONObject throws below and the catch
            // leaves results empty.
            int code = response.code();
            String result = "";
            if (code == HttpURLConnection.HTTP_OK)
                result = response.body().string();
            response.close();

            JSONObject object = new JSONObject(result);
            JSONArray res = object.getJSONArray("d");
            results.clear();
            for (int i = 0; i < res.length(); i++) {
                JSONObject jObj = res.getJSONObject(i);

                // Entries whose representasjonspunkt reads as null are skipped.
                if (!jObj.getString("representasjonspunkt").equals("null")) {
                    String coord = jObj.getJSONObject("representasjonspunkt").getJSONObject("point").getJSONObject("Item").getString("Value");
                    // The point arrives as two space-separated UTM values. The second value is
                    // passed as the first UtmCoordinate argument, and the latitude band is taken
                    // from the user's current latitude.
                    String[] coord2 = coord.split(" ");
                    Log.d("Latitude", coord2[0]);
                    Log.d("Longitude", coord2[1]);
                    double longitude = Double.parseDouble(coord2[1]);
                    double latitude = Double.parseDouble(coord2[0]);
                    Coordinate position = GridConverter.toLatLon(new UtmCoordinate(longitude, latitude, GridConverter.latitudeBand(activity.latitude), 32), 23).coordinate;
                    latitude = position.y;
                    longitude = position.x;
                    // The label is kommunenr/gnr/bnr, e.g. "301/208/1", and only the distance from
                    // the user is set.
                    Place h = new Place("", "", "", kommunenr + "/" + gnr + "/" + bnr, latitude, longitude, null);
                    h.updateDistance(activity.latitude, activity.longitude);
                    if (!results.contains(h))
                        results.add(h);
                }
            }

        } catch (Exception e) {
            Log.e("AddressSearchActivity", "Exception while parsing result from gårds og bruksnr. search Kartverket", e);
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        // Update results in the activity
        activity.results.clear();
        activity.results.addAll(results);
        activity.adapter.notifyDataSetChanged();

        if(!activity.fuzzySearch)
        {
            Toast.makeText(activity, activity.getResources().getText(R.string.search_finished), Toast.LENGTH_LONG).show();
            activity.fuzzySearch = true;
        }
    }
}
