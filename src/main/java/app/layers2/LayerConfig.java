/*
 * Supplies app-specific map layer rules on top of MapLayerHelper: which selection view goes with
 * which theme table, which forms, tables and filter options are offered, how category codelists
 * are built from system and user-defined records, and what sort order each selected feature gets.
 * getCodelistEntries builds the category lists and hands them to the inherited loadCodelist, while
 * onFeatureSelected looks categories up by code in the inherited codelistsByName map and falls
 * back to the same base codes (70000, 80000, 90000, 100000) used for the uncategorized entries.
 * Preferences and services are reached through ApplicationController.instance, and optional
 * capabilities are checked through MultiPurposeHelper by feature number.
 */
package app.layers2;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.map.layers.MapLayerHelper;
import app.markers.Poi;
import app.markers.PoiController;
import app.markers.PoiLoadTask;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.support.MultiPurposeHelper;
import app.sync.SyncRecord;
import app.track.BaseTrack;
import app.track.TrackManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.views.BriviMexSelectionView;
import no.soldetec.norgeskart.ui.views.GarveTorSelectionView;

public final class LayerConfig extends MapLayerHelper {
    
    /**
     * tableName must be non-null, because every branch calls equals on it rather than on the
     * constant.
     */
    @Override
    public final boolean isSelectionView(View selectionView, String tableName) {
        
        // The BriviMex selection view is only used for the BriviMex theme:
        
        if (selectionView instanceof BriviMexSelectionView) {
            if (tableName.equals("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")) {
                return true;
            }
            else {
                return false;
            }
        }
        
        // The GarveTor selection view is only used for the GarveTor theme:
        
        else if (selectionView instanceof GarveTorSelectionView) {
            if (tableName.equals("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f")) {
                return true;
            }
            else {
                return false;
            }
        }
        
        // Other views are never used for the GarveTor and BriviMex themes:
        
        else {
            if (tableName.equals("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f") || tableName.equals("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")) {
                return false;
            }
            else {
                // Only tables other than the two theme tables reach the inherited rule.
                return super.isSelectionView(selectionView, tableName);
            }
        }
    }

    /**
     * commit writes the preference synchronously; its boolean result is not checked.
     */
    public static void setGarvetorSessionId(String id) {
        SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
        editor.putString("garvetorSessionId", id);
        editor.commit();
    }
    
    /**
     * Returns null until setGarvetorSessionId has stored a value, because null is the default
     * passed to getString.
     */
    public static String getGarvetorSessionId() {
        return ApplicationController.instance.preferences.getString("garvetorSessionId", null);
    }
    
    /**
     * Brings the track_start_point overlay in line with the displayTracksAsPoints preference
     * (default false) and returns true only when it had to add or remove it. Example: preference
     * on and overlay absent adds it and returns true; a second call then finds it present and
     * returns false without changing anything.
     */
    @Override
    public final boolean isOverlayEnabled() {
        
        // Show or hide the track start points to match the setting:
        
        boolean trackMode = ApplicationController.instance.preferences.getBoolean("displayTracksAsPoints", false);
        
        // The overlay list is only read here; changes go through updateOverlays, which takes an
        // add list and a remove list.
        List<String> currentOverlays = ApplicationController.instance.getServiceRegistry().poiCategories;
        
        if (!trackMode && currentOverlays.contains("track_start_point")) {
            ArrayList<String> toRemove = new ArrayList<>();
            toRemove.add("track_start_point");
            // Null for the add list, so this call only removes.
            ApplicationController.instance.getServiceRegistry().updateOverlays(null, toRemove);
            return true;
        }
        else if (trackMode && !currentOverlays.contains("track_start_point")) {
            ArrayList<String> toAdd = new ArrayList<>();
            toAdd.add("track_start_point");
            ApplicationController.instance.getServiceRegistry().updateOverlays(toAdd, null);
            return true;
        }
        
        return false;
    }
    
    /**
     * Builds a new list on every call; the order of the add calls is the order callers get the
     * filter choices in.
     */
    @Override
    public final ArrayList getFilterOptions() {

        ArrayList options = new ArrayList<>();

        options.add("culture_history_form");

        options.add("live_point_form");

        // The two entries marked GarveTor and BriviMex are the theme tables that isSelectionView
        // pairs with their dedicated selection views.
        options.add("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f"); // GarveTor

        options.add("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");

        options.add("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3");

        options.add("garvetor_competitions");
        options.add("garvetor_comp_dest");
        options.add("garvetor_friluftsraad");
        options.add("garvetor_municip");

        options.add("Municipalities");

        options.add("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79"); // BriviMex

        options.add("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e");

        options.add("track_start_point");

        // own_map is offered only when feature number 11 is not supported, and area_form only when
        // feature number 6 is not; isFormEnabled uses feature 6 the other way round, enabling
        // area_form only when it is supported.
        if (!MultiPurposeHelper.getSharedInstance().isSupported(11)) {
            options.add("own_map");
        }

        if (!MultiPurposeHelper.getSharedInstance().isSupported(6)) {
            options.add("area_form");
        }

        return options;
    }
    
    @Override
    public final int getDefaultZoom() {
        return 20;
    }
    
    /**
     * The four category_ names share one pattern: system entries (points only), then user-defined
     * categories when feature number 10 is supported, a sort, and an uncategorized entry put in
     * front before loadCodelist receives the list. LivePointCategory returns the metadata list as
     * it is, and any other name returns null.
     */
    @Override
    public final ArrayList getCodelistEntries(String codelistName) {
        
        ArrayList<CodelistEntry> entries = new ArrayList<>();
        
        // Feature number 10 decides both whether custom categories are listed and whether the
        // system point categories are filtered by whether they are in use.
        boolean isPro = MultiPurposeHelper.getSharedInstance().isSupported(10);
        
        if (codelistName.equals("category_poi")) {
            
            String codelist = "PoiCategory";
            
            Codelist systemCodes = MetadataModel.getInstance().getCodelist(codelist);
            
            // Read before the isPro check, so this query runs even when the custom records end up
            // unused.
            List<Record> customCodes = RegistrationsDao.getDao("category_poi").findRecords(null, null);
            
            /*
             With custom categories supported, a system category is only added if there exists one or more points
             with this category:
             */
            
            if (!isPro || PointDao.getInstance().countPoints("code=10001") > 0) {
                // Without feature 10 all seven system entries at indices 1 to 7 of the PoiCategory
                // codelist are added; with it, entry N is added only when countPoints reports at
                // least one point with code 1000N, e.g. index 3 needs a point with code 10003.
                // Each added entry is tagged with the PoiCategory codelist name.
                CodelistEntry entry = systemCodes.getEntries().get(1);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (!isPro || PointDao.getInstance().countPoints("code=10002") > 0) {
                CodelistEntry entry = systemCodes.getEntries().get(2);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (!isPro || PointDao.getInstance().countPoints("code=10003") > 0) {
                CodelistEntry entry = systemCodes.getEntries().get(3);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (!isPro || PointDao.getInstance().countPoints("code=10004") > 0) {
                CodelistEntry entry = systemCodes.getEntries().get(4);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (!isPro || PointDao.getInstance().countPoints("code=10005") > 0) {
                CodelistEntry entry = systemCodes.getEntries().get(5);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (!isPro || PointDao.getInstance().countPoints("code=10006") > 0) {
                CodelistEntry entry = systemCodes.getEntries().get(6);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (!isPro || PointDao.getInstance().countPoints("code=10007") > 0) {
                CodelistEntry entry = systemCodes.getEntries().get(7);
                entry.setCodelist(codelist);
                entries.add(entry);
            }
            
            if (isPro) {
                
                // Add the custom categories:
                
                for (Record customCategory : customCodes) {
                    CodelistEntry codelistEntry = new CodelistEntry();
                    codelistEntry.setTitle(customCategory.getString("name"));
                    // colorcode is stored as text and parsed, so a non-numeric value throws
                    // NumberFormatException and stops the whole list from being built.
                    int colorEntry = Integer.parseInt(customCategory.getString("colorcode"));
                    Long styleCode = customCategory.getLong("stylecode");
                    int customCategoryCode = 100 * styleCode.intValue();
                    // Code = 90000 + 100 × stylecode + colorcode. Example: stylecode 3 and
                    // colorcode 5 give 90000 + 300 + 5 = 90305. A colorcode of 100 or more would
                    // land in the next style's range.
                    int code = 90000 + customCategoryCode + colorEntry;
                    codelistEntry.setCode(code);
                    // The external value links the entry to the custom category record's id.
                    codelistEntry.setExternalValue(customCategory.getString("id"));
                    entries.add(codelistEntry);
                }
            }
            
            // Sorting uses CodelistEntry's natural ordering and runs before the uncategorized
            // entry is inserted at index 0, so that entry stays first whatever its code.
            Collections.sort(entries);
            
            // Add category for uncategorized points:
            
            CodelistEntry uncategorized =
            new CodelistEntry(90000, ApplicationController.instance.getResources().getString(R.string.uncategorized), "");
            
            // Only the point list tags its uncategorized entry with a codelist name; the track,
            // route and area versions leave it unset.
            uncategorized.setCodelist(codelist);
            
            entries.add(0, uncategorized);
            
            // loadCodelist is inherited and gets the finished list, uncategorized entry included.
            loadCodelist(entries, codelistName);
            return entries;
        }
        else if (codelistName.equals("category_track")) {
            
            // Same scheme as points but with no system entries, so without feature 10 the list
            // holds only the uncategorized 80000 entry. Custom codes are 80000 + 100 × stylecode +
            // colorcode, e.g. stylecode 2 and colorcode 7 give 80207.
            List<Record> customCodes = RegistrationsDao.getDao("category_track").findRecords(null, null);
            
            if (isPro) {
                
                // Add the custom categories:
                
                for (Record customCategory : customCodes) {
                    CodelistEntry codelistEntry = new CodelistEntry();
                    codelistEntry.setTitle(customCategory.getString("name"));
                    int colorEntry = Integer.parseInt(customCategory.getString("colorcode"));
                    Long styleCode = customCategory.getLong("stylecode");
                    int customCategoryCode = 100 * styleCode.intValue();
                    int code = 80000 + customCategoryCode + colorEntry;
                    codelistEntry.setCode(code);
                    codelistEntry.setExternalValue(customCategory.getString("id"));
                    entries.add(codelistEntry);
                }
            }
            
            Collections.sort(entries);
            
            // Add category for uncategorized tracks:
            
            CodelistEntry uncategorized =
            new CodelistEntry(80000, ApplicationController.instance.getResources().getString(R.string.uncategorized), "");

            entries.add(0, uncategorized);
            
            loadCodelist(entries, codelistName);
            return entries;
        }
        else if (codelistName.equals("category_route")) {
            
            // Routes use base 70000, e.g. stylecode 1 and colorcode 4 give 70104; without feature
            // 10 only the uncategorized 70000 entry is returned.
            List<Record> customCodes = RegistrationsDao.getDao("category_route").findRecords(null, null);
            
            if (isPro) {
                
                // Add the custom categories:
                
                for (Record customCategory : customCodes) {
                    CodelistEntry codelistEntry = new CodelistEntry();
                    codelistEntry.setTitle(customCategory.getString("name"));
                    int colorEntry = Integer.parseInt(customCategory.getString("colorcode"));
                    Long styleCode = customCategory.getLong("stylecode");
                    int customCategoryCode = 100 * styleCode.intValue();
                    int code = 70000 + customCategoryCode + colorEntry;
                    codelistEntry.setCode(code);
                    codelistEntry.setExternalValue(customCategory.getString("id"));
                    entries.add(codelistEntry);
                }
            }
            
            Collections.sort(entries);
            
            // Add category for uncategorized routes:
            
            CodelistEntry uncategorized =
            new CodelistEntry(70000, ApplicationController.instance.getResources().getString(R.string.uncategorized), "");
            
            entries.add(0, uncategorized);
            
            loadCodelist(entries, codelistName);
            return entries;
        }
        else if (codelistName.equals("category_area")) {
            
            // Areas use base 100000, e.g. stylecode 4 and colorcode 2 give 100402; the
            // uncategorized entry is 100000.
            List<Record> customCodes = RegistrationsDao.getDao("category_area").findRecords(null, null);
            
            if (isPro) {
                
                // Add the custom categories:
                
                for (Record customCategory : customCodes) {
                    CodelistEntry codelistEntry = new CodelistEntry();
                    codelistEntry.setTitle(customCategory.getString("name"));
                    int colorEntry = Integer.parseInt(customCategory.getString("colorcode"));
                    Long styleCode = customCategory.getLong("stylecode");
                    int customCategoryCode = 100 * styleCode.intValue();
                    int code = 100000 + customCategoryCode + colorEntry;
                    codelistEntry.setCode(code);
                    codelistEntry.setExternalValue(customCategory.getString("id"));
                    entries.add(codelistEntry);
                }
            }
            
            Collections.sort(entries);
            
            // Add category for uncategorized areas:
            
            CodelistEntry uncategorized =
            new CodelistEntry(100000, ApplicationController.instance.getResources().getString(R.string.uncategorized), "");
            
            entries.add(0, uncategorized);
            
            loadCodelist(entries, codelistName);
            return entries;
        }
        else if (codelistName.equals("LivePointCategory")) {
            
            // Live point categories come straight from the metadata model: not sorted, no
            // uncategorized entry and not passed to loadCodelist.
            return MetadataModel.getInstance().getCodelist(codelistName).getEntries();
        }
        
        // Callers get null, not an empty list, for any other codelist name.
        return null;
    }
    
    /**
     * Maps a purchased product's API name to the string resource id of its purchase message;
     * unknown names get the default message, and a null apiName makes the String switch throw
     * NullPointerException.
     */
    @Override
    public final int findCodelistIndex(String apiName) {
        switch (apiName) {
            case "pro_3":
                return R.string.purchased_norgeskart_pro_message;
            case "garvetor":
                return R.string.purchased_garvetor_message;
            case "live_points":
                return R.string.purchased_live_points_message;
            case "pro_plus":
                return R.string.purchased_norgeskart_pro_plus_message;
            case "norgeskart_pro_2":
                return R.string.purchased_norgeskart_pro_2_message;
            case "norgeskart_pro":
                return R.string.purchased_norgeskart_pro_old_message;
            default:
                return R.string.purchased_default_message;
        }
    }
    
    /**
     * area_form is enabled only when feature number 6 is supported. Every other form is enabled
     * unless its table name is in the fixed exclusion list, which holds Media, the four category
     * tables and every name getFilterOptions can offer except live_point_form and area_form.
     */
    @Override
    public final boolean isFormEnabled(Form form) {

        if (form.getTableName().equals("area_form")) {
            return MultiPurposeHelper.getSharedInstance().isSupported(6);
        }
        
        return !form.getTableName().equals("Media") && !form.getTableName().equals("culture_history_form")
               && !form.getTableName().equals("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f")
               && !form.getTableName().equals("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14")
               && !form.getTableName().equals("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3")
               && !form.getTableName().equals("garvetor_competitions")
               && !form.getTableName().equals("garvetor_comp_dest")
               && !form.getTableName().equals("garvetor_friluftsraad")
               && !form.getTableName().equals("garvetor_municip")
               && !form.getTableName().equals("Municipalities")
               && !form.getTableName().equals("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")
               && !form.getTableName().equals("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e")
               && !form.getTableName().equals("track_start_point")
               && !form.getTableName().equals("category_poi")
               && !form.getTableName().equals("category_track")
               && !form.getTableName().equals("category_route")
               && !form.getTableName().equals("category_area")
               && !form.getTableName().equals("own_map");
    }
    
    /**
     * Only the track start point form is kept from being shown; onFormSelected keeps those records
     * up to date from the track form.
     */
    @Override
    public final boolean canShowForm(Form form) {
        return !form.getTableName().equals("track_start_point");
    }
    
    /**
     * The two disabled theme tables are the same two that onFeatureSelected gives the fixed sort
     * orders 60000 and 59999.
     */
    @Override
    public final boolean isTableEnabled(String tableName) {
        
        return !tableName.equals("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e")
               && !tableName.equals("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");
    }
    
    /**
     * True only on devices below API level 23.
     */
    @Override
    public final boolean isSelectable() {
        return Build.VERSION.SDK_INT < 23;
    }
    
    @Override
    public final void loadThumbnail(String url, final ImageView imageView) {
        // The cast assumes Glide.with returns a MapRequestManager; any exception thrown while the
        // request is built and started, the cast included, is logged with the url and not
        // rethrown.
        try {
            ((MapRequestBuilder)((MapRequestManager)Glide.with(ApplicationController.instance.getApplicationContext()))
            .getMapRequestBuilder()
            .load(url))
            .into(new ImageViewTarget(imageView));
        }
        catch (Exception e) {
            Log.e(LayerConfig.class.getName(), "Error when loading image from url " + url, e);
        }
    }
    
    @Override
    public final void onSelectionReset() {}
    
    @Override
    public final void onFormSelected(Form form) {
        // Only track_form reacts. An existing start point with both ids is renamed after the
        // form's title; otherwise a new start point is created from the stored track.
        if (form.getTableName().equals("track_form")) {
            
            // Keep the start point of the track in sync with the track:
            
            RegistrationsDao registrationsDao = RegistrationsDao.getDao("track_start_point");
            
            // Start points are linked to tracks through track_row_id, matched against the form's
            // shape id.
            Record startPoint = registrationsDao.findRecordWhere("track_row_id=" + form.getShapeId());
            
            if (startPoint != null) {
                
                Long shapeId = startPoint.getShapeId();
                Long schemaId = startPoint.getSchemaId();
                
                // A record missing either id takes the creation path, just like having no record.
                if (shapeId != null && schemaId != null) {
                    
                    // This start point is connected to an existing Poi:
                    
                    Poi poi = PointDao.getInstance().findById(shapeId);
                    
                    poi.name = form.getDialogTitle();
                    
                    // The new title goes both to the Poi and to the start point record's
                    // track_name field, so the two carry the same name.
                    registrationsDao.updateTextField(schemaId, "track_name", poi.name);
                    
                    PoiController poiController = PoiController.getInstance();
                    
                    // Saving is left to PoiController through saveLater rather than done here.
                    poiController.saveLater(poi, false);
                    
                    // Returning here keeps an existing start point from being created a second
                    // time.
                    return;
                }
            }
            
            // Otherwise: The start point has to be created:
            
            BaseTrack track = TrackDao.getInstance().getTrack(form.getShapeId());
            
            // createStartPoint gets the start point DAO and the loaded track and returns the new
            // Poi, whose id is then used for loading.
            Poi poi = TrackManager.getInstance().createStartPoint(registrationsDao, track);
            
            // Load the new start point on the worker handler, if there is one:
            
            PoiController poiController = PoiController.getInstance();
            Handler workerHandler = poiController.workerHandler;
            // Without a worker handler the new Poi is not loaded by this method at all.
            if (workerHandler != null) {
                workerHandler.post(new PoiLoadTask(poiController, poi.id, true));
            }
        }
    }
    
    @Override
    public final void onFeatureSelected(SyncRecord syncRecord, Form form) {
        
        // Sets the sync record's sort order from the selected form: category forms use their
        // custom category's code, two theme tables use fixed numbers, and the other themes derive
        // it from field values. Tables not listed here leave the sort order untouched.
        String tableName = form.getTableName();
        
        if (tableName.equals("poi_form")) {
            
            // The custom_category field holds a category code as text, which is parsed and looked
            // up in the category_poi map of the inherited codelistsByName.
            HashMap<Integer, CodelistEntry> entriesByCode = codelistsByName.get("category_poi");
            
            String categoryCode = form.getField("custom_category").getValueText();
            
            // With an empty field or no category_poi map, a drawing code of 0 or more becomes the
            // sort order, otherwise the uncategorized code 90000. Example: drawing code 10003
            // gives 10003, drawing code -1 gives 90000.
            if (categoryCode == null || entriesByCode == null) {
                if (form.getDrawingCode() > -1) {
                    syncRecord.setSortOrder(form.getDrawingCode());
                }
                else {
                    syncRecord.setSortOrder(90000);
                }
            }
            else {
                
                // Integer.parseInt throws NumberFormatException for a non-numeric field value. A
                // code with no entry in the map gives 90000; a known one gives the entry's own
                // code, e.g. 90305.
                CodelistEntry entry = entriesByCode.get(Integer.parseInt(categoryCode));
                
                if (entry == null) {
                    syncRecord.setSortOrder(90000);
                }
                else {
                    syncRecord.setSortOrder(entry.getCode());
                }
            }
        }
        else if (tableName.equals("route_form")) {
            
            // Route, track and area forms repeat the point logic with their own map and fallback:
            // 70000 for routes, 80000 for tracks and 100000 for areas, matching the uncategorized
            // codes built in getCodelistEntries.
            HashMap<Integer, CodelistEntry> entriesByCode = codelistsByName.get("category_route");
            
            String categoryCode = form.getField("custom_category").getValueText();
            
            if (categoryCode == null || entriesByCode == null) {
                if (form.getDrawingCode() > -1) {
                    syncRecord.setSortOrder(form.getDrawingCode());
                }
                else {
                    syncRecord.setSortOrder(70000);
                }
            }
            else {
                
                CodelistEntry entry = entriesByCode.get(Integer.parseInt(categoryCode));
                
                if (entry == null) {
                    syncRecord.setSortOrder(70000);
                }
                else {
                    syncRecord.setSortOrder(entry.getCode());
                }
            }
        }
        else if (tableName.equals("track_form")) {
            
            HashMap<Integer, CodelistEntry> entriesByCode = codelistsByName.get("category_track");
            
            String categoryCode = form.getField("custom_category").getValueText();
            
            if (categoryCode == null || entriesByCode == null) {
                if (form.getDrawingCode() > -1) {
                    syncRecord.setSortOrder(form.getDrawingCode());
                }
                else {
                    syncRecord.setSortOrder(80000);
                }
            }
            else {
                
                CodelistEntry entry = entriesByCode.get(Integer.parseInt(categoryCode));
                
                if (entry == null) {
                    syncRecord.setSortOrder(80000);
                }
                else {
                    syncRecord.setSortOrder(entry.getCode());
                }
            }
        }
        else if (tableName.equals("area_form")) {
            
            HashMap<Integer, CodelistEntry> entriesByCode = codelistsByName.get("category_area");
            
            String categoryCode = form.getField("custom_category").getValueText();
            
            if (categoryCode == null || entriesByCode == null) {
                if (form.getDrawingCode() > -1) {
                    syncRecord.setSortOrder(form.getDrawingCode());
                }
                else {
                    syncRecord.setSortOrder(100000);
                }
            }
            else {
                
                CodelistEntry entry = entriesByCode.get(Integer.parseInt(categoryCode));
                
                if (entry == null) {
                    syncRecord.setSortOrder(100000);
                }
                else {
                    syncRecord.setSortOrder(entry.getCode());
                }
            }
        }
        else if (tableName.equals("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e")) {
            // These two theme tables get fixed sort orders, 60000 and 59999, whatever their field
            // values.
            syncRecord.setSortOrder(60000);
        }
        else if (tableName.equals("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14")) {
            syncRecord.setSortOrder(59999);
        }
        else if (tableName.equals("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3")) {
            
            // Only the text value 54 of type_id is told apart: it gets 50041, while any other
            // value or an empty field gets 50040.
            String typeCode = form.getField("type_id").getValueText();
            
            if (typeCode != null && typeCode.equals("54")) {
                syncRecord.setSortOrder(50041);
            }
            else {
                syncRecord.setSortOrder(50040);
            }
        }
        else if (tableName.equals("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f")) {
            // GarveTor:
            
            Field typeField = form.getField("type");
            // GarveTor sort orders are 50000 + 4 × type block + grade, plus 50 when visited.
            // Blocks: Padletur 1, Skitur 2, Sykkeltur 3, Fottur 4, Nærtur 5, Trilletur 6, any
            // other or missing type 7; grades: Enkel 0, Middels 1, Krevende 2, Ekspert 3. Example:
            // Skitur, Krevende, visited gives 50000 + 8 + 2 + 50 = 50060.
            Field difficultyField = form.getField("gradering");
            Field visitedField = form.getField("registeredVisited");
            
            String typeCode = typeField.getValueText();
            
            String classCode = difficultyField.getValueText();
            
            Boolean visited = visitedField.getValueBoolean();
            
            // A missing visited value counts as not visited.
            if (visited == null) {
                visited = false;
            }
            
            // With no type the grade alone decides, using the same codes as an unrecognised type:
            // 50028 to 50031, or 50078 to 50081 when visited.
            if (typeCode == null) {
                if (classCode == null) {
                    // With neither type nor grade the sort order is left as it was.
                    return;
                }
                else {
                    if (!visited) {
                        if (classCode.equals("Enkel")) {
                            syncRecord.setSortOrder(50028);
                        }
                        else if (classCode.equals("Middels")) {
                            syncRecord.setSortOrder(50029);
                        }
                        else if (classCode.equals("Krevende")) {
                            syncRecord.setSortOrder(50030);
                        }
                        else if (classCode.equals("Ekspert")) {
                            syncRecord.setSortOrder(50031);
                        }
                    }
                    else {
                        if (classCode.equals("Enkel")) {
                            syncRecord.setSortOrder(50078);
                        }
                        else if (classCode.equals("Middels")) {
                            syncRecord.setSortOrder(50079);
                        }
                        else if (classCode.equals("Krevende")) {
                            syncRecord.setSortOrder(50080);
                        }
                        else if (classCode.equals("Ekspert")) {
                            syncRecord.setSortOrder(50081);
                        }
                    }
                    return;
                }
            }
            
            // A type without a grade leaves the sort order unchanged, and in every branch a grade
            // outside the four known names sets nothing.
            if (classCode == null) {
                return;
            }
            
            // Type and grade names are compared case-sensitively.
            if (typeCode.equals("Fottur")) {
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50016);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50017);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50018);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50019);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50066);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50067);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50068);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50069);
                    }
                }
            }
            else if (typeCode.equals("Sykkeltur")) {
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50012);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50013);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50014);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50015);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50062);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50063);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50064);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50065);
                    }
                }
            }
            else if (typeCode.equals("Skitur")) {
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50008);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50009);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50010);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50011);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50058);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50059);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50060);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50061);
                    }
                }
            }
            else if (typeCode.equals("Padletur")) {
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50004);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50005);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50006);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50007);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50054);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50055);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50056);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50057);
                    }
                }
            }
            else if (typeCode.equals("Nærtur")) {
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50020);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50021);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50022);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50023);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50070);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50071);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50072);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50073);
                    }
                }
            }
            else if (typeCode.equals("Trilletur")) {
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50024);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50025);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50026);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50027);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50074);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50075);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50076);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50077);
                    }
                }
            }
            else {
                // Any type text not matched above uses the same codes as a missing type.
                if (!visited) {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50028);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50029);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50030);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50031);
                    }
                }
                else {
                    if (classCode.equals("Enkel")) {
                        syncRecord.setSortOrder(50078);
                    }
                    else if (classCode.equals("Middels")) {
                        syncRecord.setSortOrder(50079);
                    }
                    else if (classCode.equals("Krevende")) {
                        syncRecord.setSortOrder(50080);
                    }
                    else if (classCode.equals("Ekspert")) {
                        syncRecord.setSortOrder(50081);
                    }
                }
            }
        }
        else if (tableName.equals("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")) {
            // BriviMex
            
            Field typeField = form.getDataField("type");
            
            // BriviMex reads its type through getDataField, unlike GarveTor. A missing type gives
            // 60010 and an unrecognised one 60011.
            String typeCode = typeField.getValueText();
            
            // Unlike GarveTor, grade and visited status play no part here, and every branch sets a
            // sort order: Fottur 60001, Sykkeltur 60002, Padletur 60003, Skitur 60005, Fisketur
            // 60007.
            if (typeCode == null) {
                syncRecord.setSortOrder(60010);
            }
            else if (typeCode.equals("Fottur")) {
                syncRecord.setSortOrder(60001);
            }
            else if (typeCode.equals("Sykkeltur")) {
                syncRecord.setSortOrder(60002);
            }
            else if (typeCode.equals("Padletur")) {
                syncRecord.setSortOrder(60003);
            }
            else if (typeCode.equals("Skitur")) {
                syncRecord.setSortOrder(60005);
            }
            else if (typeCode.equals("Fisketur")) {
                syncRecord.setSortOrder(60007);
            }
            else {
                syncRecord.setSortOrder(60011);
            }
        }
    }
}
