/*
 * Runs a search screen with a free-text search field, optional property-number fields
 * (municipality, farm, estate, lease) and a toolbar menu for filtering and sorting the hits.
 * onCreate attaches text watchers and click listeners to these views. The static helpers cancel
 * any search still running before they start a new AddressSearchTask or PropertySearchTask. Hits
 * are held in separate source lists, and refreshResults merges them into results, the one list the
 * adapter draws, according to searchCategory and selectedPlaceType. The chosen category and
 * whether the property fields are shown are saved in shared preferences and restored in onCreate.
 */
package no.soldetec.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.OwnerTouchListener;
import androidx.appcompat.widget.EditorDoneListener;

import places.PlaceType;


import compat.ColorHelper;

import compat.reflect.GeocoderCompat;

import app.search.AddressSearchClickListener;
import app.search.AddressSearchTextWatcher;
import app.search.AddressSearchTask;
import app.search.PropertySearchTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecListActivity;

import util.CategoryUtil;

import okhttp3.OkHttpClient;

import okhttp3.Dispatcher;

import okhttp3.Call;

import app.callback2.CallbackDispatcher;
import app.callback2.Place;
import app.callback2.SortOrder;

import app.selection.AlertDialogBuilder;

import app.list.AddressAdapter;

public class AddressSearchActivity extends SoldetecListActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Index used on the first launch, when no "search_category" value has been stored yet.
     */
    public static final int DEFAULT_CATEGORY = 0;
    public EditText searchEditText;
    /**
     * The device and crosshair coordinates are copied from the launching intent's extras in
     * onCreate and stay 0 when an extra is missing.
     */
    public double latitude = 0;
    public double longitude = 0;
    public double crossHairLatitude = 0;
    public double crossHairLongitude = 0;
    public String lastQuery = "";
    /**
     * Loaded in onCreate from the addresslist_menu string array; onListItemClick shows these names
     * as the choices in the dialog for a tapped hit.
     */
    public String[] categoryNames = null;
    /**
     * PlaceType.None means no type filter, so getFilteredResults then passes every address hit
     * through; the filter submenu in onMenuItemClick sets or clears this value.
     */
    public PlaceType selectedPlaceType = PlaceType.None;
    /**
     * startAddressSearch reads the fuzzySearchCheckBox state directly, not this field.
     */
    public Boolean fuzzySearch = true; // Default search method
    public CheckBox fuzzySearchCheckBox;
    /**
     * Overwritten in onCreate by setSearchCategory with the restored preference, so this initial 1
     * is only visible before that call.
     */
    public int searchCategory = 1;
    public final SharedPreferences preferences = ApplicationController.instance.preferences;
    /**
     * Backing list of the adapter, and the only list the screen draws. refreshResults rebuilds it
     * from the source lists below; onSearchRequested and setSearchCategory empty it.
     */
    public final ArrayList results = new ArrayList<>();
    /**
     * Source lists that refreshResults reads and never changes; allResults is read only when the
     * filter submenu is built, to find which place types can be offered.
     */
    public final ArrayList placeResults = new ArrayList<>();
    public final ArrayList addressResults = new ArrayList<>();
    public final ArrayList allResults = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * Current free-text search; startAddressSearch cancels it and replaces it with a new task for
     * each new query.
     */
    public AddressSearchTask addressTask;
    public TextView estateNoTV, farmNoTV, municipalityNoTV, leaseNoTV;
    public LinearLayout estateNoLayout;
    /**
     * Current property-number search; startNumberSearch cancels it before replacing it.
     */
    public PropertySearchTask numberTask;
    public LinearLayout listLayout;
    public AddressAdapter adapter;
    public Button allResultButton, placeResultButton, addressSearchButton;
    public MenuItem filterMenuItem;
    /**
     * Maps each place type's display title to its PlaceType, sorted by title. It is rebuilt every
     * time the filter submenu opens and is then used to turn a tapped filter item's title back
     * into a type.
     */
    public TreeMap typeByName = new TreeMap<>();
    /**
     * Next id for a generated filter item. Ids start at 100 so that onMenuItemClick can treat any
     * id of 100 or more as a filter choice.
     */
    public int nextMenuItemId = 100;
    /**
     * When not null, refreshResults puts this entry at index 0 of results, ahead of the sorted
     * hits.
     */
    public Place highlightedAddress = null;
    /**
     * Shared HTTP client; startAddressSearch cancels every queued and running call on its
     * dispatcher before starting a new search.
     */
    public final OkHttpClient requestManager = new OkHttpClient();
    public final Handler handler = new Handler();
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search);
        // Loaded before any list item can be tapped, because onListItemClick passes these names to
        // its dialog.
        categoryNames = getResources().getStringArray(R.array.addresslist_menu);
        // Check if the Geocoder service is present
        Geocoder geocoder = new Geocoder(this);
        // isPresentMethod may be null; in that case the presence check is skipped entirely and no
        // warning is shown.
        Method isPresentMethod = GeocoderCompat.isPresentMethod;
        if (isPresentMethod != null) {
            boolean present;
            try {
                // The method is invoked reflectively on the new Geocoder, and its boxed Boolean
                // result is unboxed here.
                present = (Boolean) isPresentMethod.invoke(geocoder);
            } catch (Exception e) {
                Log.e("Geocoder", "Error when calling isPresent, API > 8", e);
                // If the reflective call fails, the service is treated as present, so no warning
                // toast appears.
                present = true;
            }
            if (!present) {
                Toast.makeText(this, "Sorry! Geocoder service not present on device.", Toast.LENGTH_LONG).show();
            }
        }

        // The list shows the android.R.id.empty view whenever the adapter has no rows.
        getListView().setEmptyView(findViewById(android.R.id.empty));

        // The adapter is handed the same results list that refreshResults clears and refills, so
        // changing results and calling notifyDataSetChanged is enough to redraw.
        adapter = new AddressAdapter(this, R.layout.addressrow, results);
        adapter.items = results;
        adapter.crossHairIcon = getDrawable(R.drawable.ic_sort_crosshair_18dp);
        adapter.crossHairIcon.setTint(-7829368);
        adapter.defaultIcon = getDrawable(R.drawable.marker);
        setListAdapter(adapter);

        toolbar = findViewById(R.id.toolbarActionbar);
        toolbar.setTitle(R.string.search);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new AddressSearchClickListener(this, 0));

        toolbar.setOverflowIcon(ColorHelper.getDrawable(this, R.drawable.ic_more_vert_black_24dp));
        toolbar.inflateMenu(R.menu.search);
        // Toolbar menu clicks are routed to onMenuItemClick below.
        toolbar.setOnMenuItemClickListener(this);

        searchEditText = (EditText) findViewById(R.id.address_search_view);

        searchEditText.setOnTouchListener(new OwnerTouchListener(this, 2));

        searchEditText.setOnEditorActionListener(new EditorDoneListener(this, 1));

        searchEditText.addTextChangedListener(new AddressSearchTextWatcher(this, 3));
        fuzzySearchCheckBox = (CheckBox) findViewById(R.id.fuzzySearchCHB);
        fuzzySearchCheckBox.setOnClickListener(new AddressSearchClickListener(this, 1));

        progressBar = (ProgressBar) findViewById(R.id.progress);
        listLayout = findViewById(R.id.listLayout);

        municipalityNoTV = findViewById(R.id.municipalityNoTV);
        farmNoTV = findViewById(R.id.farmNoTV);
        estateNoTV = findViewById(R.id.estateNoTV);
        leaseNoTV = findViewById(R.id.leaseNoTV);
        estateNoLayout = findViewById(R.id.estateNoView);

        // Found only after inflateMenu has added the search menu; setSearchCategory, called
        // further down, reads this item to set its visibility, so it must not be null by then.
        filterMenuItem = toolbar.getMenu().findItem(R.id.action_filter);
        filterMenuItem.setIcon(R.drawable.ic_filter);

        placeResultButton = (Button) findViewById(R.id.placeResultBtn);
        placeResultButton.setOnClickListener(new AddressSearchClickListener(this, 2));

        addressSearchButton = (Button) findViewById(R.id.addressSearchBtn);
        addressSearchButton.setOnClickListener(new AddressSearchClickListener(this, 3));

        allResultButton = (Button) findViewById(R.id.allResultBtn);
        allResultButton.setOnClickListener(new AddressSearchClickListener(this, 4));

        // Restore the last search category
        setSearchCategory(CategoryUtil.values(3)[ApplicationController.instance.preferences.getInt("search_category", DEFAULT_CATEGORY)]);

        // Restore the last queried municipality number
        String lastMLNo = preferences.getString("municipalityNo", null);
        // The field keeps its layout text unless a municipality number was stored earlier.
        if (lastMLNo != null)
            municipalityNoTV.setText(lastMLNo);

        // Show the estateNo layout if it was shown last time
        boolean showEstateSearch = preferences.getBoolean("showEstateSearch", false);
        if (showEstateSearch)
            estateNoLayout.setVisibility(View.VISIBLE);

        // The watchers are attached only after the stored municipality number has been restored,
        // so that setText does not trigger them during setup.
        municipalityNoTV.addTextChangedListener(new AddressSearchTextWatcher(this, 4));
        farmNoTV.addTextChangedListener(new AddressSearchTextWatcher(this, 0));
        estateNoTV.addTextChangedListener(new AddressSearchTextWatcher(this, 1));
        leaseNoTV.addTextChangedListener(new AddressSearchTextWatcher(this, 2));

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        crossHairLatitude = intent.getDoubleExtra("crossHairLatitude", 0);
        crossHairLongitude = intent.getDoubleExtra("crossHairLongitude", 0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes results, so when highlightedAddress is set, position 0 is that pinned
        // entry.
        Place address = (Place) results.get(position);

        AlertDialogBuilder alert = new AlertDialogBuilder(this);
        alert.title = address.name; // Title
        alert.setItems(categoryNames);
        // The dialog's item choice, together with the tapped Place, is handed to
        // CallbackDispatcher.
        alert.setItemsCallback(new CallbackDispatcher(12, this, address));
        alert.show();
    }

    @Override
    public boolean onSearchRequested() {
        // Only the displayed list is emptied; the source lists keep their hits, so a later
        // refreshResults shows them again. Returning true marks the request as handled.
        results.clear();
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Static entry point for a free-text search. It cancels the previous task and its HTTP calls,
     * then stores and executes a new AddressSearchTask.
     */
    public static void startAddressSearch(AddressSearchActivity addressSearchActivity, final String query) {
        // If there is an existing search task
        if (addressSearchActivity.addressTask != null) {
            // Cancel it together with all queued and running requests
            Log.d("AddressSearchActivity", "Search: Task canceled");
            // Cancelling happens only when an earlier task exists, so the first search of the
            // screen skips this whole block.
            addressSearchActivity.addressTask.cancel(true);
            // The loops cancel every call on requestManager, not only the calls of the previous
            // task.
            Dispatcher RequestQueue = addressSearchActivity.requestManager.dispatcher();
            // Both call lists are read under the dispatcher's lock, so none of them changes
            // during cancellation.
            synchronized (RequestQueue) {
                for (Call search : RequestQueue.queuedCalls()) {
                    search.cancel();
                }
                for (Call search : RequestQueue.runningCalls()) {
                    search.cancel();
                }
            }


        }

        // The third argument is true when the fuzzy-search checkbox is unchecked.
        addressSearchActivity.addressTask = new AddressSearchTask(addressSearchActivity, query, !addressSearchActivity.fuzzySearchCheckBox.isChecked());

        addressSearchActivity.addressTask.execute();
    }
    /**
     * Starts a property-number search. Only the estate number is parsed as an integer; the
     * municipality, farm and lease texts are passed on as strings.
     */
    public static void startNumberSearch(AddressSearchActivity addressSearchActivity) {
        try {
            String ml = addressSearchActivity.municipalityNoTV.getText().toString();
            String farm = addressSearchActivity.farmNoTV.getText().toString();
            // If the estate text is not a whole number, for example "" or "12a", parseInt throws
            // and the catch below skips the rest. No task is started and any earlier numberTask
            // keeps running, because the cancel comes after this parse.
            Integer estate = Integer.parseInt(addressSearchActivity.estateNoTV.getText().toString());
            String lease = addressSearchActivity.leaseNoTV.getText().toString();

            if (addressSearchActivity.numberTask != null) {
                addressSearchActivity.numberTask.cancel(true);
            }
            addressSearchActivity.numberTask = new PropertySearchTask(addressSearchActivity, ml, farm, estate, lease);
            addressSearchActivity.numberTask.execute();
        } catch (Exception e) {
            Log.d("Error: ", "Not an integer");
        }
    }

    /**
     * Hides the soft keyboard opened for the search field.
     */
    public static void hideKeyboard(AddressSearchActivity addressSearchActivity) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) addressSearchActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressSearchActivity.searchEditText.getWindowToken(), 0);
    }

    public static void incrementSearchCount(AddressSearchActivity addressSearchActivity) {
        // Reads the stored search counter (0 if absent) and writes it back plus one; commit()
        // writes synchronously.
        int numSearches = ApplicationController.instance.preferences.getInt("numAddressSearches", 0);
        ApplicationController.instance.preferences.edit().putInt("numAddressSearches", numSearches + 1).commit();
    }
    /**
     * Returns true only if each checked text parses as an int. The loop starts at index 1, so only
     * the farm and estate texts are parsed. Example: farm "12" and estate "" gives false, and the
     * loop stops at the first failure. The lease field is not collected.
     */
    public static boolean hasNumericFields(AddressSearchActivity addressSearchActivity) {
        ArrayList fields = new ArrayList();
        fields.add(addressSearchActivity.municipalityNoTV.getText().toString());
        fields.add(addressSearchActivity.farmNoTV.getText().toString());
        fields.add(addressSearchActivity.estateNoTV.getText().toString());
        boolean isNumeric = true;
        for (int field_i = 1; field_i < fields.size(); field_i++) {
            String s = (String) fields.get(field_i);
            try {
                Integer.parseInt(s);

            } catch (Exception e) {
                Log.d("Error: ", "Not an integer");
                isNumeric = false;
                break;
            }

        }
        return isNumeric;
    }

    public void clearSearchFields(View view) {
        // Each setText fires the text watcher that onCreate attached to that field.
        municipalityNoTV.setText("");
        farmNoTV.setText("");
        estateNoTV.setText("");
        leaseNoTV.setText("");
        // Focus returns to the first property field so a new number can be typed straight away.
        municipalityNoTV.requestFocus();
    }

    /**
     * Rebuilds results from the source lists. CategoryUtil.ordinal(searchCategory) selects the
     * source: 0 gives the type-filtered address hits, 1 gives the place hits, 2 gives both, and
     * any other value leaves the list empty.
     */
    public void refreshResults() {
        ArrayList<Place> filteredResults = new ArrayList<>();
        switch (CategoryUtil.ordinal(searchCategory)) {
            case 0:
                filteredResults.addAll(this.getFilteredResults());
                break;
            case 1:
                filteredResults.addAll(this.placeResults);
                break;
            case 2:
                filteredResults.addAll(this.getFilteredResults());
                filteredResults.addAll(this.placeResults);
        }
        // Uses Place's own ordering; the sort menu sets the static Place.sortMode before sorting.
        Collections.sort(filteredResults);

        this.results.clear();
        // The pinned entry is added before the sorted hits, so it stays first and is not part of
        // the sort.
        if (highlightedAddress != null)
            this.results.add(highlightedAddress);
        this.results.addAll(filteredResults);

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list, so the caller can change it without touching addressResults. With
     * PlaceType.None every address hit is copied; otherwise only hits whose placeType equals
     * selectedPlaceType are kept.
     */
    public ArrayList getFilteredResults() {
        ArrayList filteredResults = new ArrayList();
        if (this.selectedPlaceType == PlaceType.None)
            filteredResults.addAll(this.addressResults);
        else {
            for (Object entry : this.addressResults) {
                Place result = (Place) entry;
                if (result.placeType == this.selectedPlaceType) {
                    filteredResults.add(result);
                }
            }
        }

        return filteredResults;
    }

    /**
     * Saves category minus one under "search_category", highlights the matching button, rebuilds
     * the list and sets the filter item's visibility. Example: category 3 stores 2 and highlights
     * allResultButton.
     */
    public void setSearchCategory(int category) {
        this.searchCategory = category;
        SharedPreferences.Editor editor = this.preferences.edit();
        int ordinal = category - 1;
        editor.putInt("search_category", ordinal).apply();
        // All three buttons are first reset to white with black text, so at most one stays
        // highlighted; an ordinal outside 0 to 2 leaves none highlighted.
        this.allResultButton.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.placeResultButton.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.addressSearchButton.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.allResultButton.setTextColor(Color.BLACK);
        this.placeResultButton.setTextColor(Color.BLACK);
        this.addressSearchButton.setTextColor(Color.BLACK);
        // The list is emptied first and then rebuilt by refreshResults further down.
        this.results.clear();
        switch (ordinal) {
            case 0:
                this.placeResultButton.setBackgroundColor(this.getResources().getColor(R.color.theme_primary_color));
                this.placeResultButton.setTextColor(Color.WHITE);
                break;
            case 1:
                this.addressSearchButton.setBackgroundColor(this.getResources().getColor(R.color.theme_primary_color));
                this.addressSearchButton.setTextColor(Color.WHITE);
                break;
            case 2:
                this.allResultButton.setBackgroundColor(this.getResources().getColor(R.color.theme_primary_color));
                this.allResultButton.setTextColor(Color.WHITE);
        }

        this.refreshResults();
        // The filter item is hidden when there are no address hits or when searchCategory is 2;
        // otherwise it is shown.
        if (this.addressResults.size() <= 0 || this.searchCategory == 2) {
            this.filterMenuItem.setVisible(false);
        } else {
            this.filterMenuItem.setVisible(true);
        }

    }


    /**
     * The checks run in order on the item id. Each handled branch returns true, except the branch
     * for filter items, which ends with false like an unknown item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Settings
        if (item.getItemId() == R.id.action_settings) {
            // Hide the second option of the settings menu
            MenuItem showSearchItem = item.getSubMenu().getItem(1);
            showSearchItem.setVisible(false);

            return true;
        }

        // Show estate search
        if (item.getItemId() == R.id.action_show_estate_search) {
            // Toggle the estate search layout and remember the choice
            SharedPreferences.Editor editor = preferences.edit();
            // Toggles the property-number fields and stores the new state under
            // "showEstateSearch", which onCreate reads on the next launch.
            if (estateNoLayout.getVisibility() == View.VISIBLE) {
                estateNoLayout.setVisibility(View.GONE);
                editor.putBoolean("showEstateSearch", false);
            } else {
                estateNoLayout.setVisibility(View.VISIBLE);
                editor.putBoolean("showEstateSearch", true);
            }
            editor.commit();

            return true;
        }

        if (item.getItemId() == R.id.action_info) {

            AlertDialogBuilder alert = new AlertDialogBuilder(this);
            alert.setTitle(R.string.search_coord_title);
            alert.setContent(R.string.search_coord_description);
            alert.cancelable = true;
            alert.canceledOnTouchOutside = true;
            alert.setPositiveText(R.string.close);
            alert.positiveColor = AlertDialogBuilder.actionTextColors(this, -16777216);
            alert.positiveColorSet = true;
            alert.show();
            return true;
        }

        // Sort
        if (item.getItemId() == R.id.action_sort) {
            // The first three submenu entries are taken by position as GPS, crosshair and standard
            // sorting. Opening the submenu only marks the active Place.sortMode with a "selected"
            // icon.
            Menu menu = item.getSubMenu();

            MenuItem gpsItem = menu.getItem(0);
            MenuItem crossHairItem = menu.getItem(1);
            MenuItem standardItem = menu.getItem(2);

            switch (Place.sortMode.ordinal()) {
                case 0:
                    gpsItem.setIcon(R.drawable.ic_sort_gps_selected);
                    crossHairItem.setIcon(R.drawable.ic_sort_crosshair);
                    standardItem.setIcon(R.drawable.ic_sort_black);
                    break;
                case 1:
                    gpsItem.setIcon(R.drawable.ic_sort_gps);
                    crossHairItem.setIcon(R.drawable.ic_sort_crosshair_selected);
                    standardItem.setIcon(R.drawable.ic_sort_black);
                    break;
                case 2:
                    gpsItem.setIcon(R.drawable.ic_sort_gps);
                    crossHairItem.setIcon(R.drawable.ic_sort_crosshair);
                    standardItem.setIcon(R.drawable.ic_sort_selected);
                    break;
            }
            return true;
        }

        // The GPS and crosshair choices sort the displayed list in place. This includes a pinned
        // highlightedAddress, which can then move away from the top.
        if (item.getItemId() == R.id.action_sort_GPS) {
            Place.sortMode = SortOrder.GPS;
            Collections.sort(this.results);
            this.adapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.action_sort_crosshair) {
            Place.sortMode = SortOrder.CrossHair;
            Collections.sort(this.results);
            this.adapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.action_sort_standard) {
            // Standard sorting instead rebuilds the list through refreshResults, which puts any
            // highlightedAddress back at the top.
            Place.sortMode = SortOrder.Standard;
            this.refreshResults();
            return true;
        } else {
            // Filter
            if (item.getItemId() == R.id.action_filter) {
                // The filter submenu is rebuilt on every opening: the ids restart at 100 and the
                // old items and the old map are cleared.
                this.nextMenuItemId = 100;
                Menu menux = item.getSubMenu();
                menux.clear();
                this.typeByName.clear();
                HashMap lookup = new HashMap();
                // Each non-None type found in allResults is keyed by its display title; hits that
                // share a type collapse into one entry.
                for (int i = 0; i < this.allResults.size(); ++i) {
                    PlaceType type = ((Place) this.allResults.get(i)).placeType;
                    if (type != PlaceType.None) {
                        lookup.put(type.displayTitle, type);
                    }
                }

                // The TreeMap sorts the titles alphabetically, and this becomes the order of the
                // submenu items.
                this.typeByName = new TreeMap(lookup);

                for (Object key : this.typeByName.keySet()) {
                    String placeTypeName = (String) key;
                    MenuItem menuItem = menux.add(0, this.nextMenuItemId, 0, placeTypeName);
                    // Map the display title back to its place type
                    PlaceType type;
                    // This switch picks only the icon. Titles are lowercased with Locale.ROOT so
                    // the match does not depend on the device language, and any unlisted title
                    // maps to PlaceType.Other. Example: "Kirke" becomes "kirke", then Church, and
                    // it gets the selected icon only when selectedPlaceType is Church.
                    switch (placeTypeName.toLowerCase(Locale.ROOT)) {
                        case "tettsted":
                            type = PlaceType.Villag;
                            break;
                        case "kommune":
                            type = PlaceType.Municipality;
                            break;
                        case "by":
                            type = PlaceType.City;
                            break;
                        case "bru":
                            type = PlaceType.Bridge;
                            break;
                        case "elv":
                            type = PlaceType.River;
                            break;
                        case "g\u00e5rd":
                            type = PlaceType.Farm;
                            break;
                        case "fjell":
                            type = PlaceType.Mountain;
                            break;
                        case "ingen":
                            type = PlaceType.None;
                            break;
                        case "kirke":
                            type = PlaceType.Church;
                            break;
                        case "skole":
                            type = PlaceType.School;
                            break;
                        case "tjern":
                            type = PlaceType.Lake;
                            break;
                        default:
                            type = PlaceType.Other;
                            break;
                    }
                    if (type == this.selectedPlaceType)
                        menuItem.setIcon(R.drawable.ic_filter_selected);
                    else
                        menuItem.setIcon(R.drawable.ic_filter_black);
                    ++this.nextMenuItemId;
                }

                return true;
            }

            // Filter items are added with ids starting at 100
            if (item.getItemId() >= 100) {
                item.setIcon(R.drawable.ic_filter_selected);
                String PlaceString = item.getTitle().toString();
                PlaceType type = (PlaceType) this.typeByName.get(PlaceString);
                // Tapping the type that is already selected clears the filter back to None;
                // tapping any other type selects it. The toolbar filter icon follows the new
                // state.
                if (type == this.selectedPlaceType) {
                    this.selectedPlaceType = PlaceType.None;
                    this.filterMenuItem.setIcon(R.drawable.ic_filter);
                } else {
                    this.selectedPlaceType = type;
                    this.filterMenuItem.setIcon(R.drawable.ic_filter_selected);
                }

                this.refreshResults();
            }
        }

        return false;
    }
}
