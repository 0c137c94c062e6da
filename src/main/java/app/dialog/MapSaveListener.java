/*
 * Click handler for AddCustomMapDialog's custom-map wizard. Mode 0 advances a step: from the URL
 * screen it starts a ServiceTask for WMS/WMTS or offers two fixed EPSG choices for XYZ/TMS. From
 * the layer screen it joins the flagged layer names into the owner's pending strings, fills the
 * WMTS EPSG lists and pre-fills the title and description. Any other mode turns the URL, layers
 * and spinner choice into a tile URL template and an optional feature-info URL, writes them into
 * the own_map form, then inserts or updates it. The save path reads the owner's fields as the
 * earlier steps left them.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import app.config.ExportDigAdaptiveTask;
import app.config.Layer;
import app.config.TileMatrixSet;
import app.config.WriteMode;
import app.map.TileScheme;
import app.storage2.RegistrationsDao;
import app.upload.UploadLogger;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import registration.ServiceTask;

public final class MapSaveListener implements View.OnClickListener {
    /**
     * 0 selects the wizard-advance branch; every other value runs the save branch in the default
     * case.
     */
    public final int mode;
    public final EditText descriptionField;
    public final EditText titleField;
    /**
     * Dialog whose views and fields both branches read and write; apart from these four final
     * fields the listener keeps no state of its own.
     */
    public final AddCustomMapDialog owner;

    public MapSaveListener(AddCustomMapDialog owner, EditText titleField, EditText descriptionField, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.titleField = titleField;
        this.descriptionField = descriptionField;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<TileMatrixSet> topLayers;
        switch (mode) {
            case 0:
                int logLevel = AddCustomMapDialog.DEFAULT_VALUE;
                ((InputMethodManager) owner
                        .requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(owner
                                .requireView()
                                .getWindowToken(), 0);

                // URL entry
                if (owner.screenOne.getVisibility() == View.VISIBLE) {
                    // Local aliases of the owner's lists, not copies. cachedLayers holds the
                    // spinner labels and cachedLayerNames holds the EPSG code at the same index,
                    // so clearing or filling them here changes the dialog's lists.
                    ArrayList<String> layerNames = owner.cachedLayers;
                    ArrayList<Integer> epsgArr = owner.cachedLayerNames;

                    // Check if URL is valid
                    String url1 = owner.mapTypeToggle.getCheckedButtonId() == R.id.wmsWmtsButton ? owner.wmsUrlField.getText().toString() : owner.xyzUrlField.getText().toString();
                    if (url1.isEmpty()) {
                        Toast.makeText(owner.getContext(), R.string.enter_valid_url_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // WMS/WMTS
                        if (owner.wmsWmtsScreen.getVisibility() == View.VISIBLE) {
                            String tmpUrl = owner.wmsUrlField.getText().toString();
                            // Drops any query string so ServiceTask receives the bare service
                            // path, e.g. '…/wms?service=WMS' becomes '…/wms'.
                            int stripIdx = tmpUrl.indexOf('?');
                            if (stripIdx > -1) {
                                tmpUrl = tmpUrl.substring(0, stripIdx);
                            }

                            // Emptied before the task starts, so entries from an earlier attempt
                            // cannot remain in the lists.
                            layerNames.clear();
                            epsgArr.clear();

                            // Kick off worker thread in "WMS mode"
                            new ServiceTask(TileScheme.WMS, tmpUrl, owner).execute();

                        } else {
                            // XYZ/TMS
                            layerNames.clear();
                            // XYZ/TMS offers exactly two projections: position 0 maps to 3857 and
                            // position 1 to 32633. The save branch relies on this pairing when it
                            // indexes cachedLayerNames by spinner position.
                            epsgArr.clear();
                            layerNames.add("Merkator (3857)");
                            epsgArr.add(3857);
                            layerNames.add("UTM (32633)");
                            epsgArr.add(32633);

                            Context c = owner.getActivity();
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(c, android.R.layout.simple_spinner_dropdown_item,
                                    layerNames);
                            // Setting a new adapter replaces the spinner's items with the labels
                            // just built.
                            owner.epsgSpinner.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();

                            // Disable epsg if edit mode
                            if (owner.editedMap != null) {
                                // indexOf boxes the int, so matching is by value. An srid of 32633
                                // finds position 1, which is selected and then locked so the
                                // edited map keeps its projection; an srid absent from the list
                                // leaves the spinner enabled.
                                int epsgIdx = epsgArr.indexOf(owner.editedMap.srid.intValue());
                                if (epsgIdx > -1) {
                                    owner.epsgSpinner.setSelection(epsgIdx);
                                    owner.epsgSpinner.setEnabled(false);
                                }
                            }

                            // Append the tile placeholders to the URL
                            if (URLUtil.isValidUrl(url1)) {
                                String newURL;

                                // Adds three %d placeholders with exactly one slash before them,
                                // so '…/tiles' and '…/tiles/' both become '…/tiles/%d/%d/%d'. The
                                // chosen extension follows, giving '…/tiles/%d/%d/%d.png' for PNG;
                                // with neither radio button checked, no extension is added.
                                if (url1.endsWith("/")) {
                                    newURL = url1 + "%d/%d/%d";
                                } else {
                                    newURL = url1 + "/%d/%d/%d";
                                }

                                if (owner.radioGroup.getCheckedRadioButtonId() == R.id.pngButton) {
                                    newURL += ".png";
                                } else if (owner.radioGroup.getCheckedRadioButtonId() == R.id.jpgButton) {
                                    newURL += ".jpg";
                                }

                                // The templated URL goes into wmsUrlField. The wizard then skips
                                // the layer screen, goes straight to the options screen and swaps
                                // Next for Add.
                                owner.wmsUrlField.setText(newURL);
                                owner.screenOne.setVisibility(View.GONE);
                                owner.screenThree.setVisibility(View.VISIBLE);
                                owner.nextButton.setVisibility(View.GONE);
                                owner.addButton.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(owner.getContext(), R.string.enter_valid_url_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Check layers
                } else if (owner.screenTwo.getVisibility() == View.VISIBLE) {
                    // Collects the names of layers flagged isRoot. A flagged top-level layer is
                    // taken whole and its sublayers are not visited; otherwise each flagged
                    // sublayer is taken. E.g. flagged 'roads' and 'water', with only 'water'
                    // queryable, give pendingWmsUrl 'roads,water' and pendingXyzUrl 'water'.
                    for (Layer l : owner.mapTypeSelection.tracks) {
                        if (l.isRoot) {
                            // Neither pending string is reset before this loop, so names are
                            // appended after anything they already hold; the empty check only
                            // decides whether a comma is needed.
                            String layerName = l.name;

                            // Append layer name
                            if (owner.pendingWmsUrl.isEmpty()) {
                                owner.pendingWmsUrl = layerName;
                            } else {
                                owner.pendingWmsUrl += "," + layerName;
                            }
                            if (l.queryable) {
                                if (owner.pendingXyzUrl.isEmpty()) {
                                    owner.pendingXyzUrl = layerName;
                                } else {
                                    owner.pendingXyzUrl += "," + layerName;
                                }
                            }
                        } else {
                            for (Layer l2 : l.subLayers) {
                                if (l2.isRoot) {
                                    String layerName = l2.name;

                                    // Append layer name
                                    if (owner.pendingWmsUrl.isEmpty()) {
                                        owner.pendingWmsUrl = layerName;
                                    } else {
                                        owner.pendingWmsUrl += "," + layerName;
                                    }
                                    if (l2.queryable) {
                                        if (owner.pendingXyzUrl.isEmpty()) {
                                            owner.pendingXyzUrl = layerName;
                                        } else {
                                            owner.pendingXyzUrl += "," + layerName;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // An empty pendingWmsUrl means no layer was flagged, so after the toast the
                    // listener stays on the layer screen.
                    if (owner.pendingWmsUrl.isEmpty()) {
                        Toast.makeText(owner.getContext(), R.string.select_layers_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        //
                        // We found valid layers, look at what EPSG versions are supported
                        //

                        if (owner.mapTypeSelection.activeTrack == TileScheme.WMTS) {
                            // Only WMTS rebuilds the EPSG lists here; for WMS this branch leaves
                            // them unchanged.
                            topLayers = new ArrayList<TileMatrixSet>();
                            owner.cachedLayers.clear();
                            owner.cachedLayerNames.clear();

                            // Collect the tile matrix sets of the selected layers
                            for (Layer l : owner.layerNodes)
                                if (l.isRoot) {
                                    // A layer with no inline children resolves each matrixSetLinks
                                    // name through mapTypeSelection.cache and skips names the
                                    // cache does not hold; otherwise its children are used
                                    // directly.
                                    if (l.children.isEmpty())
                                        for (String name : l.matrixSetLinks) {
                                            TileMatrixSet set = owner.mapTypeSelection.cache.get(name);
                                            if (set != null)
                                                topLayers.add(set);
                                        }
                                    else
                                        topLayers.addAll(l.children);
                                }

                            // Add the supported EPSG codes
                            boolean spherical = false, utm = false;
                            // Each projection is added at most once, in the order first met, so
                            // positions are not fixed: if the first set is UTM, position 0 is
                            // 32633. 900913 counts as Mercator and 25833 as UTM 33. If no set
                            // matches, both lists stay empty, the spinner has no selection, and
                            // the save branch stops at its position check.
                            for (TileMatrixSet l : topLayers) {
                                if (!spherical && (l.crs.contains("900913") || l.crs.contains("3857"))) {
                                    // Spherical mercator EPSG
                                    owner.cachedLayers.add("Merkator (3857)");
                                    owner.cachedLayerNames.add(3857);
                                    spherical = true;
                                }
                                if (!utm && (l.crs.contains("25833") || l.crs.contains("32633"))) {
                                    // UTM 33N EPSG
                                    owner.cachedLayers.add("UTM33 (32633)");
                                    owner.cachedLayerNames.add(32633);
                                    utm = true;
                                }
                            }

                            Context c = owner.getActivity();
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(c, android.R.layout.simple_spinner_dropdown_item,
                                    owner.cachedLayers);
                            owner.epsgSpinner.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();

                            // Disable epsg if edit mode
                            if (owner.editedMap != null) {
                                // The same edit-mode lock as on the XYZ path, looked up in the
                                // list built from the WMTS sets.
                                int epsgIdx = owner.cachedLayerNames.indexOf(owner.editedMap.srid.intValue());
                                if (epsgIdx > -1) {
                                    owner.epsgSpinner.setSelection(epsgIdx);
                                    owner.epsgSpinner.setEnabled(false);
                                }
                            }

                        }

                        // Generate title from the selected layers
                        if (titleField.getText().toString().isEmpty()) {
                            // Runs only when the title was left empty. The first flagged top-level
                            // layer supplies its title, even an empty one, and ends the search.
                            // Flagged sublayers with an empty title are skipped until one with
                            // text is found.
                            titleSearch:
                            for (Layer l : owner.mapTypeSelection.tracks) {
                                if (l.isRoot) {
                                    titleField.setText(l.title);
                                    break;
                                }
                                for (Layer l2 : l.subLayers) {
                                    if (l2.isRoot) {
                                        String title = l2.title;
                                        if (!title.isEmpty()) {
                                            // Append title
                                            titleField.setText(title);
                                            break titleSearch;
                                        }
                                    }
                                }
                            }
                        }

                        // Generate description based on abstract
                        if (descriptionField.getText().toString().isEmpty()) {
                            // Built only from flagged sublayers with a non-empty abstract; flagged
                            // top-level layers are not read. A sublayer 'Roads' with abstract
                            // 'Road network' adds '<b>Roads</b>:<br>\nRoad network<br><br>\n\n'.
                            // With nothing found, the field is set to empty text.
                            String desc = "";

                            // Find sub layers
                            for (Layer l : owner.mapTypeSelection.tracks) {
                                for (Layer l2 : l.subLayers) {
                                    if (l2.isRoot) {
                                        String abstractText = l2.abstractText;
                                        if (!abstractText.isEmpty()) {
                                            // Append abstract if available
                                            desc = desc + "<b>" + l2.title
                                                    + "</b>:<br>\n" + abstractText
                                                    + "<br><br>\n\n";
                                        }
                                    }
                                }
                            }

                            descriptionField.setText(desc);
                        }

                        // Show options view
                        owner.screenTwo.setVisibility(View.GONE);
                        owner.screenThree.setVisibility(View.VISIBLE);
                        owner.nextButton.setVisibility(View.GONE);
                        owner.addButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Neither input screen is visible, so only the button swap happens and no data
                    // is read.
                    owner.nextButton.setVisibility(View.GONE);
                    owner.addButton.setVisibility(View.VISIBLE);
                }
                break;


            default:
                //
                // Save data
                //

                int defaultValue = AddCustomMapDialog.DEFAULT_VALUE;
                ((InputMethodManager) owner
                        .requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(owner
                                .requireView()
                                .getWindowToken(), 0);
                // The title becomes the provisional map name; later it is replaced by the edited
                // map's key or by a generated unique name.
                owner.filterText = titleField.getText().toString();
                // Both wizard paths fill cachedLayerNames, so the spinner position maps to an EPSG
                // code. This runs before the name check. With no selection the position is -1, and
                // nothing is saved.
                if (owner.epsgSpinner.getSelectedItemPosition() < 0) {
                    break;
                }
                // The (int) cast unboxes the Integer at the spinner position, so the lists'
                // parallel order decides the EPSG code, e.g. position 1 after the XYZ step yields
                // 32633.
                int epsg = (int) owner.cachedLayerNames.get(owner.epsgSpinner.getSelectedItemPosition());

                // Check name
                if (owner.filterText.isEmpty()) {
                    Toast.makeText(owner.getContext(), R.string.map_name_not_entered, Toast.LENGTH_LONG).show();
                } else {
                    // Wms or xyz
                    EditText urlField = owner.mapTypeToggle.getCheckedButtonId() == R.id.wmsWmtsButton ? owner.wmsUrlField : owner.xyzUrlField;
                    // mapUrl becomes the tile template and mapName the feature-info URL. Both
                    // start from the same field text with any query string cut off, e.g.
                    // '…/wms?x=1' gives '…/wms' for each.
                    owner.mapUrl = urlField.getText().toString();
                    owner.mapName = urlField.getText().toString();
                    int idx = owner.mapUrl.indexOf('?');
                    if (idx > -1) {
                        owner.mapName = owner.mapUrl = owner.mapUrl.substring(0, idx);
                    }

                    if (owner.mapTypeToggle.getCheckedButtonId() == R.id.wmsWmtsButton) {
                        // For WMS/WMTS the scheme comes from mapTypeSelection.activeTrack, and
                        // searchQuery is read as the service version string that picks the query
                        // layout.
                        owner.selectedType = owner.mapTypeSelection.activeTrack;

                        if (owner.selectedType == TileScheme.WMS) {
                            //
                            // Assemble WMS format schemes
                            //
                            if (owner.mapTypeSelection.searchQuery.equals("1.3.0")) {
                                // WMS 1.3.0 names the projection with CRS, while 1.0.0 to 1.1.1
                                // use SRS. With layers 'roads,water', EPSG 3857 and isMapLayer
                                // true, the tail is
                                // '?service=wms&VERSION=1.3.0&REQUEST=GetMap&LAYERS=roads,water&STYLES=&TRANSPARENT=true&FORMAT=image/png&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=256&HEIGHT=256'.
                                // The four %s are left for the bounding box, and any other version
                                // leaves mapUrl as the bare path.
                                owner.mapUrl += "?service=wms"
                                        + "&VERSION=" + owner.mapTypeSelection.searchQuery
                                        + "&REQUEST=GetMap&LAYERS=" + owner.pendingWmsUrl
                                        + "&STYLES=&TRANSPARENT=" + owner.isMapLayer
                                        + "&FORMAT=image/png"
                                        + "&CRS=EPSG:" + epsg
                                        + "&BBOX=%s,%s,%s,%s"
                                        + "&WIDTH=256&HEIGHT=256";
                            } else if (owner.mapTypeSelection.searchQuery.equals("1.0.0")
                                    || owner.mapTypeSelection.searchQuery.equals("1.1.0")
                                    || owner.mapTypeSelection.searchQuery.equals("1.1.1")) {
                                owner.mapUrl += "?SERVICE=wms"
                                        + "&VERSION=" + owner.mapTypeSelection.searchQuery
                                        + "&REQUEST=GetMap&LAYERS=" + owner.pendingWmsUrl
                                        + "&STYLES=&TRANSPARENT=" + owner.isMapLayer + "&format=image/png"
                                        + "&SRS=EPSG:" + epsg
                                        + "&BBOX=%s,%s,%s,%s"
                                        + "&WIDTH=256&HEIGHT=256";
                            }
                        } else {
                            //
                            // Assemble WMTS format schemes
                            //
                            if (owner.mapTypeSelection.searchQuery.equals("1.0.0")) {
                                // Walks the flagged layers in layerNodes, resolving their tile
                                // matrix sets as in the layer step, and stops at the first set
                                // whose crs fits the chosen EPSG. A layer with no fitting set
                                // passes the search to the next flagged layer. If none fits, or
                                // the version is not 1.0.0, mapUrl stays the bare path.
                                layerLoop:
                                for (Layer l : owner.layerNodes) {
                                    // Iterate selected layers
                                    if (l.isRoot) {
                                        topLayers = new ArrayList<TileMatrixSet>();

                                        ArrayList<TileMatrixSet> children = l.children;
                                        if (children.isEmpty()) {
                                            // Resolve sets
                                            for (String name : l.matrixSetLinks) {
                                                TileMatrixSet set = owner.mapTypeSelection.cache.get(name);
                                                if (set != null) {
                                                    topLayers.add(set);
                                                }
                                            }
                                            // Use provided ref
                                        } else {
                                            topLayers = children;
                                        }

                                        // Find the first set with matching epsg
                                        for (TileMatrixSet set : topLayers) {
                                            String tileMatrix = null;

                                            // Found mercator epsg
                                            if ((epsg == 3857)
                                                    && (set.crs.contains("3857")
                                                    || set.crs.contains("900913"))) {

                                                // Mercator sets supply epsgFormat and UTM sets
                                                // supply utmFormat as the TILEMATRIX value; a set
                                                // that matches neither leaves tileMatrix null and is
                                                // passed over.
                                                tileMatrix = set.epsgFormat;

                                                // Found UTM epsg
                                            } else if ((epsg == 32633)
                                                    && (set.crs.contains("32633") || set.crs.contains("25833"))) {
                                                tileMatrix = set.utmFormat;
                                            }

                                            if (tileMatrix != null) {
                                                // A GetTile request with LAYER set to the whole
                                                // comma-joined pendingWmsUrl, TILEMATRIXSET set to
                                                // the set's identifier, and TILEROW and TILECOL left
                                                // as %d placeholders.
                                                owner.mapUrl += "?service=wmts"
                                                        + "&VERSION=" + owner.mapTypeSelection.searchQuery
                                                        + "&REQUEST=GetTile"
                                                        + "&LAYER=" + owner.pendingWmsUrl
                                                        + "&STYLE=default"
                                                        + "&FORMAT=image/png"
                                                        + "&TILEMATRIXSET=" + set.identifier
                                                        + "&TILEMATRIX=" + tileMatrix + "&TILEROW=%d&TILECOL=%d";
                                                // The labelled break ends both loops, so at most one
                                                // query string is appended.
                                                break layerLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                            //
                            // Assemble Feature INFO format schemes
                            //
                            if (owner.selectedType == TileScheme.WMS && !owner.pendingXyzUrl.isEmpty()) {

                                // Feature-info URLs are built only for WMS with at least one
                                // queryable layer: a GetFeatureInfo request over the same
                                // 256-pixel tile, returning up to 10 features as HTML within
                                // radius 20. LAYERS and QUERY_LAYERS both take pendingXyzUrl.
                                // Unknown versions, WMTS, and layer sets without queryable layers
                                // get null.
                                if (owner.mapTypeSelection.searchQuery.equals("1.3.0")) {
                                    owner.mapName += "?service=wms"
                                            + "&VERSION=" + owner.mapTypeSelection.searchQuery
                                            + "&REQUEST=GetFeatureInfo"
                                            + "&INFO_FORMAT=text/html"
                                            + "&STYLES="
                                            + "&CRS=EPSG:" + epsg
                                            + "&BBOX=%s,%s,%s,%s"
                                            + "&WIDTH=256"
                                            + "&HEIGHT=256&FEATURE_COUNT=10&RADIUS=20"
                                            + "&LAYERS=" + owner.pendingXyzUrl
                                            + "&QUERY_LAYERS=" + owner.pendingXyzUrl;
                                } else if (owner.mapTypeSelection.searchQuery.equals("1.0.0")
                                        || owner.mapTypeSelection.searchQuery.equals("1.1.0")
                                        || owner.mapTypeSelection.searchQuery.equals("1.1.1")) {
                                    owner.mapName += "?SERVICE=wms"
                                            + "&VERSION=" + owner.mapTypeSelection.searchQuery
                                            + "&REQUEST=GetFeatureInfo"
                                            + "&INFO_FORMAT=text/html"
                                            + "&STYLES="
                                            + "&SRS=EPSG:" + epsg
                                            + "&BBOX=%s,%s,%s,%s"
                                            + "&WIDTH=256"
                                            + "&HEIGHT=256&FEATURE_COUNT=10&RADIUS=20"
                                            + "&LAYERS=" + owner.pendingXyzUrl
                                            + "&QUERY_LAYERS=" + owner.pendingXyzUrl;
                                } else {
                                    owner.mapName = null;
                                }
                            } else {
                                owner.mapName = null;
                            }
                    } else if (owner.mapTypeToggle.getCheckedButtonId() == R.id.xyzButton) {
                        // Outside the WMS/WMTS toggle, the xyz button selects the GOOGLE scheme
                        // and any other choice selects TMS.
                        owner.selectedType = TileScheme.GOOGLE;
                    } else {
                        owner.selectedType = TileScheme.TMS;
                    }

                    // Follows the same placeholder and extension rules as the URL screen, e.g.
                    // '…/tiles' with JPG checked becomes '…/tiles/%d/%d/%d.jpg'.
                    if (owner.selectedType == TileScheme.GOOGLE || owner.selectedType == TileScheme.TMS) {
                        if (owner.mapUrl.endsWith("/")) {
                            owner.mapUrl += "%d/%d/%d";
                        } else {
                            owner.mapUrl += "/%d/%d/%d";
                        }

                        if (owner.radioGroup.getCheckedRadioButtonId() == R.id.pngButton) {
                            owner.mapUrl += ".png";
                        } else if (owner.radioGroup.getCheckedRadioButtonId() == R.id.jpgButton) {
                            owner.mapUrl += ".jpg";
                        }
                    }

                    // Assemble custom map form
                    Form form = MetadataModel.getInstance().getFormFromTableName("own_map");
                    // The form comes from the shared MetadataModel instance and is cleared before
                    // any load or set, so each save starts from the cleared state.
                    form.clearContent();

                    // Edit mode, load past form
                    if (owner.editedMap != null) {
                        owner.filterText = owner.editedMap.key;
                        // Edit mode keeps the stored key as the name and fills the form through
                        // populateFormLast with a name filter. Doubling single quotes keeps the
                        // quoted literal intact, e.g. Lake's edge becomes name='Lake''s edge'. The
                        // sets below then overwrite the loaded values for the fields they name.
                        RegistrationsDao.getDao("own_map").populateFormLast("name='" + String.valueOf(owner.filterText).replace("'", "''") + "'", form);

                    } else {
                        // Create a unique name, in case of conflict
                        owner.filterText = AddCustomMapDialog.generateUniqueName(1, owner.filterText);
                    }

                    // Numbers are stored as text: alpha from owner.opacity, and epsg as the code
                    // chosen above. feature_info_url is null for every map without a WMS
                    // feature-info URL.
                    form.getField("title").setValueText(titleField.getText().toString());
                    form.getField("name").setValueText(owner.filterText);
                    form.getField("description").setValueText(descriptionField.getText().toString());
                    form.getField("url").setValueText(owner.mapUrl);
                    form.getField("alpha").setValueText("" + owner.opacity);
                    form.getField("epsg").setValueText("" + epsg);
                    form.getField("is_layer").setValueBoolean(owner.isMapLayer);
                    form.getField("feature_info_url").setValueText(owner.mapName);
                    form.getField("invalid").setValueBoolean(false);

                    // Positions in the map_type list: WMS 0, WMTS 1, GOOGLE 2, and anything else
                    // 3.
                    if (owner.selectedType == TileScheme.WMS) {
                        form.getField("map_type").setValueListIndex(0);
                    } else if (owner.selectedType == TileScheme.WMTS) {
                        form.getField("map_type").setValueListIndex(1);
                    } else if (owner.selectedType == TileScheme.GOOGLE) {
                        form.getField("map_type").setValueListIndex(2);
                    } else {
                        form.getField("map_type").setValueListIndex(3);
                    }

                    // Not uploaded
                    form.setReported(false);

                    // Update or insert
                    WriteMode updateMode;
                    // The edited map in memory gets the new URL, the title and loaded=false before
                    // its row is updated; a new map is inserted instead.
                    if (owner.editedMap != null) {
                        owner.editedMap.url = owner.mapUrl;
                        owner.editedMap.name = titleField.getText().toString();
                        owner.editedMap.loaded = false;

                        RegistrationsDao.getDao("own_map").updateRegistration(form);
                        updateMode = WriteMode.UPDATE;
                    } else {
                        RegistrationsDao.getDao("own_map").insertRegistration(form, null, false, null);
                        updateMode = WriteMode.INSERT;
                    }

                    // Run the write task with its callback
                    UploadLogger upLog = new UploadLogger();
                    upLog.target = this;
                    upLog.tag = updateMode;
                    upLog.prefix = form;
                    upLog.logLevel = epsg;
                    new ExportDigAdaptiveTask(updateMode, null, null, null, form, upLog).execute();
                }
                break;
        }
    }
}
