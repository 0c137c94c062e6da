/*
 * Runs one search from the address search screen. Before the background work starts, it clears the
 * activity's result lists and tries to read the query as a coordinate. On a worker thread it then
 * queries a place-name service and an address service, and afterwards it updates the screen. When
 * the query parses as a coordinate, both services are asked for hits near that point instead of
 * matching the text. The task writes straight into lists owned by the activity and relies on the
 * AsyncTask order onPreExecute, doInBackground, onPostExecute, so that point is set before it is
 * read.
 */
package app.search;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.callback2.Place;
import app.callback2.PlaceInfo;
import app.map.GeoPoint;
import app.support.MultiPurposeHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.AddressSearchActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to perform search for place names, addresses and coordinate strings
 */
public final class AddressSearchTask extends AsyncTask<Void, Integer, Void> {
    public final AddressSearchActivity activity;
    public final String query;
    public final boolean fuzzy;

    /**
     * Set in onPreExecute on the UI thread and read in doInBackground; null means the query is
     * searched as text.
     */
    public GeoPoint point;

    /**
     * Wall-clock start in milliseconds, used only for the timing logs in doInBackground.
     */
    public long startTime;

    public final MultiPurposeHelper validator = new MultiPurposeHelper(22);

    /**
     * Query and fuzzy are fixed for the life of the task, and an AsyncTask runs only once, so each
     * new search needs a new task.
     */
    public AddressSearchTask(AddressSearchActivity activity, String query, final boolean fuzzy) {
        this.activity = activity;
        this.query = query;
        this.fuzzy = fuzzy;
    }

    @Override
    public final void onPreExecute()
    {
        startTime = System.currentTimeMillis();

        // Before search begins
        activity.listLayout.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        // The lists are cleared here, before the worker thread starts, because doInBackground only
        // appends to them.
        activity.placeResults.clear();
        activity.addressResults.clear();
        activity.allResults.clear();
        // The button labels lose their counts until onPostExecute writes the new ones.
        activity.placeResultButton.setText(activity.getResources().getString(R.string.placenames));
        activity.addressSearchButton.setText(activity.getResources().getString(R.string.adresses));
        activity.allResultButton.setText(activity.getResources().getString(R.string.all));
        activity.lastQuery = query;

        // Split the query into coordinate entries
        kotlin.text.StringsKt.replace(query, ",", " ", false);
        // Delimiters are tried with ", " first, so "59.91, 10.75" splits into two entries rather
        // than leaving an empty one; the entry count then chooses the coordinate format below.
        kotlin.sequences.Sequence<String> ranges = kotlin.text.StringsKt.splitToSequence(query, new String[]{", ", ",", " "}, false, 0);
        ArrayList<String> coordinate_enteries = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(kotlin.sequences.SequencesKt.asIterable(ranges), 10));
        Iterator iterator = ranges.iterator();
        while (iterator.hasNext()) {
            coordinate_enteries.add((String) iterator.next());
        }
        int size = coordinate_enteries.size();
        if (size == 2 || size == 3 || size == 4 || size == 6) {
            for (String entry : coordinate_enteries) {
                kotlin.text.StringsKt.replace(entry, ",", "", false);
                kotlin.text.StringsKt.replace(entry, " ", "", false);
            }
        }

        // A query that fits none of the forms below leaves p null; for example, a single word
        // gives one entry, and any count other than 2, 3, 4 or 6 matches no case.
        GeoPoint p=null;
        // Any parse failure is caught below and also leaves p null, so a two-word name such as
        // "Nordre Land" falls through to the text search when parseDouble throws.
        try {
            switch (coordinate_enteries.size()) {
                case 2: {

                    // Two plain numbers, taken in entry order, e.g. "59.91 10.75".
                    p = new GeoPoint(Double.parseDouble(coordinate_enteries.get(0)), Double.parseDouble(coordinate_enteries.get(1)));
                    break;}
                case 3: {

                    // A first entry ending in a letter, followed by two values longer than five
                    // characters, goes to the lat/lon parser. A five-character first entry ending
                    // in a letter, with two values of equal length, goes to the UTM parser.
                    // Anything else leaves p null.
                    if (Character.isLetter(kotlin.text.StringsKt.last(coordinate_enteries.get(0))) && (coordinate_enteries.get(1).length()>5 && coordinate_enteries.get(2).length() >5))
                    {
                        p=MultiPurposeHelper.parseLatLonEntry(coordinate_enteries);
                    }
                    else if (coordinate_enteries.get(0).length() == 5 && Character.isLetter(kotlin.text.StringsKt.last(coordinate_enteries.get(0))) && coordinate_enteries.get(1).length() == coordinate_enteries.get(2).length()) {
                        p=MultiPurposeHelper.parseUtmEntry(coordinate_enteries);
                    }

                    break;}
                case 4: {


                    //Check if second enterer is letter to define UTM or lat lgn
                    String ch=coordinate_enteries.get(1);
                    // A single letter as the second entry, with the last two entries longer than
                    // five characters, marks a lat/lon form. A three-character second entry
                    // starting with a letter, with two values of equal length, marks UTM. Any
                    // other four-part query is read as degrees and minutes.
                    if (ch.length()==1&&Character.isLetter(coordinate_enteries.get(1).charAt(0))) {

                        if (coordinate_enteries.get(2).length()>5 && coordinate_enteries.get(3).length() > 5) {
                            p = MultiPurposeHelper.parseLatLonEntry(coordinate_enteries);
                        }
                    } else if (coordinate_enteries.get(1).length() == 3 && Character.isLetter(coordinate_enteries.get(1).charAt(0))) {

                        //UTM
                        if (coordinate_enteries.get(2).length() == coordinate_enteries.get(3).length()) {
                            p = MultiPurposeHelper.parseUtmEntry(coordinate_enteries);

                        }
                    }// Otherwise it is latitude and longitude in degrees and minutes
                    else {

                        // Degrees plus minutes over 60, e.g. "59 54.6 10 45" gives 59 + 54.6/60 =
                        // 59.91 and 10 + 45/60 = 10.75.
                        double latitude = Double.parseDouble(coordinate_enteries.get(0)) + Double.parseDouble(coordinate_enteries.get(1)) / 60.0;
                        double longitude = Double.parseDouble(coordinate_enteries.get(2)) + Double.parseDouble(coordinate_enteries.get(3)) / 60.0;
                        p = new GeoPoint(latitude, longitude);
                    }
                    break;}

                case 6: {

                    // Degrees, minutes and seconds
                    double latitude = Double.parseDouble(coordinate_enteries.get(0)) + Double.parseDouble(coordinate_enteries.get(1)) / 60.0 + Double.parseDouble(coordinate_enteries.get(2)) / 3600.0;
                    double longitude = Double.parseDouble(coordinate_enteries.get(3)) + Double.parseDouble(coordinate_enteries.get(4)) / 60.0 + Double.parseDouble(coordinate_enteries.get(5)) / 3600.0;
                    p = new GeoPoint(latitude, longitude);

                    break;
                }
            }
        } catch (Exception ex){
            Log.e("ChkCoordinate", "Exception while enterpeting address query");
        }


        // The field is set only after all parsing, so point is either a complete coordinate or
        // null.
        point=p;
        if(point != null){
            Log.d("Geopoint: ", point.coordinate.y+" "+ point.coordinate.x);
        }
        super.onPreExecute();
    }

    @Override
    public final Void doInBackground(Void... params)
    {
        // An empty query skips both requests; onPostExecute still runs and shows the lists cleared
        // in onPreExecute.
        if(query.isEmpty())
        {
            return null;
        }

        long t = 0;
        try
        {
            String url;

            // For a coordinate query, a Place labelled with the formatted coordinate becomes
            // highlightedAddress, with its distances from the user's position and from the
            // crosshair.
            if(point != null)
            {
                String[] latlon = GeoPoint.format(point, 3);
                Place h = new Place(null, null, null, latlon[0]+" "+latlon[1], point.coordinate.y, point.coordinate.x, null);
                h.updateDistance(activity.latitude, activity.longitude);
                h.updateAltDistance(activity.crossHairLatitude, activity.crossHairLongitude);
                activity.highlightedAddress = h;
            }
            else
            {
                activity.highlightedAddress = null;
            }

            String q = URLEncoder.encode(query, "utf-8");


            if(point == null)
            {
                // Text search: the trailing * asks for prefix matches, the fuzzy flag is passed
                // through, and up to 100 hits on one page are requested.
                url = "https://ws.geonorge.no/stedsnavn/v1/sted?sok=" + q + "*"+"&fuzzy="+fuzzy+"&treffPerSide=100&side=1";
                activity.highlightedAddress = null;
            }
            else
            {
                // Point search: names within radius 500 of the coordinate, given as north/east in
                // coordinate system 4326 (WGS 84 latitude/longitude).
                url = "https://ws.geonorge.no/stedsnavn/v1/punkt?&nord="+ point.coordinate.y+"&ost="+ point.coordinate.x +"&koordsys=4326&radius=500&treffPerSide=100&side=1";
            }

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.header("Content-Type", "application/json; UTF-8");
            builder.get();
            okhttp3.Request request = builder.build();
            // The request runs synchronously on this worker thread using the activity's client.
            okhttp3.Response response = new okhttp3.internal.connection.RealCall(activity.requestManager, request, false).execute();

            // Both services add to allResults only when contains finds no equal Place, so a place
            // returned by both appears there once.
            final ArrayList<Place> results = activity.allResults;

            int code = response.code();
            if(code == HttpURLConnection.HTTP_OK)
            {
                String json = response.body().string();
                // parsePlaceNames never returns null; on malformed JSON it yields only the entries
                // read before the error.
                ArrayList<PlaceInfo> placenames = parsePlaceNames(json);
                for(PlaceInfo i : placenames){
                    Place p = new Place(i,query);
                    p.updateDistance(activity.latitude, activity.longitude);
                    p.updateAltDistance(activity.crossHairLatitude, activity.crossHairLongitude);
                    if(!activity.addressResults.contains(p)) {
                        activity.addressResults.add(p);
                    }
                    if(!results.contains(p))
                        results.add(p);
                }
            }
            else
            {
                // On a non-200 reply the response is closed and the address search still runs.
                Log.d("AddressSearchActivity", "Search: placename failed with code "+code+"and msg "+response.message());
                Log.e("AddressSearchActivity", "Could not search places, service returned code " + code);
                response.close();
            }

            t = System.currentTimeMillis();
            Log.d("AddressSearchActivity", "Search: placename finished after "+ (double)(t - startTime)/1000.0 +" seconds");
            // Cancellation is checked only between the two requests, so a cancelled task still
            // finishes the name request already in flight.
            if (isCancelled()) {
                Log.d("AddressSearchActivity", "Search: canceled - no address search");
                return null;
            }

            // This inner catch handles every failure of the second request, including IO errors,
            // so the outer IOException catch covers only the first request. Places parsed before a
            // failure stay in the lists.
            try
            {
                q = URLEncoder.encode(query, "utf-8");

                if(point == null)
                {
                    // Address text search, also prefix-matched with *, asking for page 0 with up
                    // to 100 hits.
                    url = "https://ws.geonorge.no/adresser/v1/sok?sok=" + q + "*&treffPerSide=100&side=0";
                }
                else
                {
                    final Double latitude = point.coordinate.y;
                    final Double longitude = point.coordinate.x;
                    // Address point search within radius 1000 of the coordinate, passed as
                    // lat/lon.
                    url = "https://ws.geonorge.no/adresser/v1/punktsok?radius=1000&lat="+ latitude.toString() +"&lon="+ longitude.toString() +"&treffPerSide=100&side=0";
                }

                builder = new okhttp3.Request.Builder();
                builder.url(url);
                builder.header("Content-Type", "application/json; UTF-8");
                builder.get();
                request = builder.build();
                response = new okhttp3.internal.connection.RealCall(activity.requestManager, request, false).execute();

                code = response.code();

                if(code == HttpURLConnection.HTTP_OK)
                {
                    String json = response.body().string();
                    JSONObject obj = new JSONObject(json);

                    JSONArray results_obj = obj.getJSONArray("adresser");
                    Log.d("Antall adresser", Integer.toString(results_obj.length()));

                    for(int i = 0; i < results_obj.length(); i++)
                    {
                        JSONObject j = results_obj.getJSONObject(i);

                        // Each getter throws JSONException when its key is missing, which ends the
                        // loop at that address; earlier addresses are kept.
                        String postNr = j.getString("postnummer");
                        String postSted = j.getString("poststed");
                        String kommuneNavn = j.getString("kommunenavn");
                        String adressetekst = j.getString("adressetekst");
                        JSONObject rp = j.getJSONObject("representasjonspunkt");
                        double lat = rp.getDouble("lat");
                        double lon = rp.getDouble("lon");

                        // Address hits go to placeResults, the list counted on the addresses
                        // button in onPostExecute; name hits went to addressResults above.
                        Place p = new Place(postNr, postSted, kommuneNavn, adressetekst, lat, lon, query);
                        p.updateDistance(activity.latitude, activity.longitude);
                        p.updateAltDistance(activity.crossHairLatitude, activity.crossHairLongitude);
                        if(!activity.placeResults.contains(p))
                            activity.placeResults.add(p);
                        if(!results.contains(p))
                            results.add(p);
                    }

                }
                else
                {
                    Log.d("AddressSearchActivity", "Search: failed with code "+code+"and msg "+response.message());
                    Log.e("AddressSearchActivity", "Could not search address, service returned code " + code);
                    response.close();
                }

            }
            catch(Exception e)
            {
                Log.d("AddressSearchActivity", "Search: exception - "+e.toString());
                Log.e("AddressSearchActivity", "Exception while parsing result from address search Kartverket", e);
            }

        }
        catch (IOException e) {
            Log.d("AddressSearchActivity", "Search: exception IO - "+e.toString());
        }

        long t2 = System.currentTimeMillis();
        Log.d("AddressSearchActivity", "Search: finished after "+(double)(t2-startTime)/1000.0 +" seconds. Address search took " + (double)(t2-t)/1000.0);

        return null;
    }

    /**
     * Turns the place-name response into PlaceInfo entries: coordinates come from
     * representasjonspunkt nord/øst, the category from the county names, the label from the
     * municipality names, and the address from the first spelling in stedsnavn.
     */
    public static ArrayList<PlaceInfo> parsePlaceNames(String json){
        ArrayList<PlaceInfo> out = new ArrayList<>();
        try {
            JSONObject place_names = (new JSONObject(json));
            JSONArray stedsNavn = place_names.getJSONArray("navn");

            for (int i = 0; i < stedsNavn.length(); i++) {

                JSONObject navn = stedsNavn.getJSONObject(i);
                // getString and getJSONObject throw when a key is absent, so one incomplete entry
                // ends parsing and out keeps only the entries before it.
                String id = navn.getString("navneobjekttype");

                JSONObject representPoint = navn.getJSONObject("representasjonspunkt");
                double lat = representPoint.getDouble("nord");
                double lng = representPoint.getDouble("øst");
                // Find category or municipality here
                String category = null;
                String municipality = null;
                // County names are joined with ", ". After each append, a dash after the first
                // character cuts the text just before the character preceding the dash, so "Troms
                // - Romsa" becomes "Troms". The cut can also shorten names joined earlier.
                if(navn.has("fylker")){
                    JSONArray fylke = navn.getJSONArray("fylker");
                    String temp="";
                    for(int j=0;j<fylke.length();j++){
                        JSONObject f = fylke.getJSONObject(j);
                        if(j==0){
                            temp=f.getString("fylkesnavn");
                        }
                        else {
                            temp+=", "+f.getString("fylkesnavn");
                        }
                        int tg=temp.indexOf("-");
                        if(tg>0) temp=temp.substring(0,tg-1);
                    }
                    category=temp;

                }
                // Municipality names are joined with ", " without any cutting, so two
                // municipalities give a label such as "A, B".
                if(navn.has("kommuner")){
                    JSONArray kommune = navn.getJSONArray("kommuner");
                    String temp="";
                    for(int j=0;j<kommune.length();j++){
                        JSONObject f = kommune.getJSONObject(j);
                        if(j==0){
                            temp=f.getString("kommunenavn");
                        }
                        else {
                            temp+=", "+f.getString("kommunenavn");
                        }
                    }
                    municipality=temp;}

                JSONArray stedsNavnNavne = navn.getJSONArray("stedsnavn");
                // Entries with an empty stedsnavn array are skipped without error.
                if (stedsNavnNavne.length() > 0)
                {
                    PlaceInfo loc = new PlaceInfo();
                    loc.id=id;
                    JSONObject name = stedsNavnNavne.getJSONObject(0);
                    loc.address = name.getString("skrivemåte");
                    // Required fields, throw if missing
                    name.getString("skrivemåtestatus");
                    name.getString("språk");
                    loc.latitude = lat;
                    loc.longitude = lng;
                    loc.label=municipality;
                    loc.category=category;
                    out.add(loc);
                }

            }
        } catch (JSONException e) {
            Log.e("AddressSearchActivity", "Exception while performing placename search", e);
        }
        return out;
    }

    @Override
    public final void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        // After search has finished
        activity.progressBar.setVisibility(View.GONE);
        activity.listLayout.setVisibility(View.VISIBLE);
        // This setting is overwritten after refreshResults by the next check, which also hides the
        // filter when searchCategory is 2.
        if(activity.addressResults.isEmpty())
            activity.filterMenuItem.setVisible(false);
        else
            activity.filterMenuItem.setVisible(true);
        activity.refreshResults();

        if(activity.addressResults.size()>0&&activity.searchCategory!=2)
            activity.filterMenuItem.setVisible(true);
        else activity.filterMenuItem.setVisible(false);

        // The finished toast shows only while fuzzySearch is false; setting the flag keeps later
        // searches silent, and PropertySearchTask shares the same flag.
        if(!activity.fuzzySearch)
        {
            Toast.makeText(activity, activity.getResources().getText(R.string.search_finished), Toast.LENGTH_LONG).show();
            activity.fuzzySearch = true;
        }


        // The counts cross over: name hits are stored in addressResults, so that list feeds the
        // placenames button and placeResults feeds the addresses button. The "all" count is the
        // sum of the two list sizes, not the size of allResults.
        activity.placeResultButton.setText(activity.getResources().getString(R.string.placenames) + " (" + activity.addressResults.size() + ")");
        activity.addressSearchButton.setText(activity.getResources().getString(R.string.adresses) + " (" + activity.placeResults.size() + ")");
        activity.allResultButton.setText(activity.getResources().getString(R.string.all) + " (" + (activity.placeResults.size()+activity.addressResults.size()) + ")");
    }

}
