package archive;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback2.CultureHistoryItem;
import app.callback2.LayerConfig;
import app.callback2.Person;
import app.list.CultureListCallbacks;
import no.soldetec.ApplicationController;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up the census record of a culture-history item: the item's source (e.g. "Folketelling
 * 1910") is mapped to its census key (e.g. "ft1910") through sourceMapping, and the record with the
 * item's archive id is read as JSON. A record with apartments keeps them in the registry's
 * selection cache (g) and the listener opens the apartment panel; otherwise its occupants are kept
 * there (f) and the occupant panel opens. A failure is reported to the listener.
 */
public final class ArchiveLookupTask extends AsyncTask<Void, Void, Void> {
    /** The census service; the first commit names none, so this host is the stand-in's. */
    public static final String CENSUS_URL = "https://archive.example/census/%s/%s.json";

    public HashMap<String, String> sourceMapping;
    public boolean loaded;
    public boolean failed;
    public CultureHistoryItem item;
    public CultureListCallbacks listener;
    public final ArrayList<Person> persons = new ArrayList<>();
    /** One LayerConfig per apartment, as ApartmentAdapter shows it: title the number,
     * description the floor, url the rent, attribution its page, tags the occupants, minZoom and
     * maxZoom the numbers of men and women. */
    public final ArrayList<LayerConfig> apartments = new ArrayList<>();

    private static ArrayList<Person> readPersons(JsonNode persons) {
        ArrayList<Person> list = new ArrayList<>();
        for (JsonNode node : persons) {
            Person person = new Person();
            person.firstName = node.path("firstName").asText(null);
            person.middleName = node.path("middleName").asText(null);
            person.lastName = node.path("lastName").asText(null);
            person.address = node.path("address").asText(null);
            person.occupation = node.path("occupation").asText(null);
            person.birthPlace = node.path("birthPlace").asText(null);
            person.birthDate = node.path("birthDate").asText(null);
            person.url = node.path("url").asText(null);
            list.add(person);
        }
        return list;
    }

    @Override
    public Void doInBackground(Void... params) {
        String census = sourceMapping.get(item.source);
        if (census == null) {
            failed = true;
            return null;
        }
        Request request = new Request.Builder().url(String.format(CENSUS_URL, census, item.archiveId)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                failed = true;
                return null;
            }
            JsonNode record = new ObjectMapper().readTree(response.body().string());
            this.persons.addAll(readPersons(record.path("persons")));
            for (JsonNode node : record.path("apartments")) {
                LayerConfig apartment = new LayerConfig();
                apartment.title = node.path("number").asText(null);
                apartment.description = node.path("floor").asText(null);
                apartment.url = node.path("rent").asText("");
                // the apartment's page, which the row's link button opens (OwnerClickListener kind 24)
                apartment.attribution = node.path("url").asText(null);
                apartment.tags = readPersons(node.path("persons"));
                apartment.minZoom = node.path("males").asInt(0);
                apartment.maxZoom = node.path("females").asInt(0);
                apartments.add(apartment);
            }
        } catch (Exception e) {
            Log.e("ArchiveLookupTask", "Census lookup failed for " + item.archiveId, e);
            failed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        loaded = true;
        if (failed) {
            listener.onLoadFailed();
            return;
        }
        if (!apartments.isEmpty()) {
            ApplicationController.instance.getServiceRegistry().selectionCache.apartments = apartments;
            listener.openApartments(item);
        } else {
            ApplicationController.instance.getServiceRegistry().selectionCache.persons = persons;
            listener.openPersons(item);
        }
    }
}
