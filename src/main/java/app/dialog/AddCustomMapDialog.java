/*
 * Collects and saves a custom map source or map layer from a WMS/WMTS, XYZ or TMS URL, either as a
 * new entry or by editing an existing one. onCreate picks the mode from the arguments: a "mapName"
 * argument loads the existing layer and its URL, and otherwise isMapLayer comes from newInstance.
 * onCreateView builds the screens and wires listener objects that each hold this dialog. In edit
 * mode it prefills the name, description, URL base, tile type and selected layers parsed from the
 * URL; in add mode it starts an import task. Layer toggles come back through updateLayerChecked.
 * onResume locks the orientation and sizes the window, and onPause undoes the lock.
 */
package app.dialog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.OwnerTextWatcher;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Arrays;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;

import app.callback2.ApplicationModel;
import app.callback2.CallbackDispatcher;
import app.config.AdaptiveImportTask;
import app.config.Layer;
import app.config.LayerSelectionListener;
import app.config.TrackStore;
import app.list.LayerListListener;
import app.list.OwnMapAdapter;
import app.map.MapLayer;
import app.map.TileScheme;
import app.map2.ClickAction;
import bratevel.RadioCheckedChangeListener;
import w7.DisplayUtils;
import compat.reflect.DisplayRotationCompat;

public class AddCustomMapDialog extends BaseDialogFragment implements LayerSelectionListener, LayerListListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Requested orientation that onPause restores. onCreate seeds it from the arguments, and each
     * onResume replaces it with the activity's current value.
     */
    public int originalOrientation = 0;
    /**
     * When true, the dialog shows the add-layer title and the opacity controls. In edit mode the
     * value comes from the edited layer's hasCredentials.
     */
    public boolean        isMapLayer          = false;
    /**
     * Non-null means edit mode: the fields are prefilled, the loading screen is skipped, the tile
     * type is locked and the add button reads update.
     */
    public MapLayer       editedMap           = null;

    public EditText wmsUrlField;
    public EditText xyzUrlField;
    public LinearLayout screenOne, screenTwo, screenThree, wmsWmtsScreen, xyzTmsScreen;
    public String       filterText          = "";
    public TileScheme   selectedType        = null;
    /**
     * Opacity on a 0–255 scale; the slider shows it as a whole percentage.
     */
    public int          opacity             = 255;
    public OwnMapAdapter layerAdapter;
    public final ArrayList cachedLayers = new ArrayList<>();
    public final ArrayList cachedLayerNames = new ArrayList<>();
    public MaterialButton nextButton, addButton;
    /**
     * mapUrl is only set in edit mode, from the edited layer's url, and all the string parsing in
     * onCreateView reads it.
     */
    public String mapName,mapUrl;
    public RadioGroup radioGroup;
    public Spinner epsgSpinner;
    public DoneListener callback = null;
    public MaterialButtonToggleGroup mapTypeToggle;
    /**
     * Layer names taken from the URL's LAYERS or LAYER parameter when an existing map is edited.
     */
    public final ArrayList<String> selectedLayerNames = new ArrayList<>();
    public TextView resultingUrlView;
    public String pendingWmsUrl="", pendingXyzUrl="";
    /**
     * updateLayerChecked dereferences activeTrack on this, so it must be set before any layer
     * toggle arrives.
     */
    public TrackStore mapTypeSelection;
    /**
     * Layers that updateLayerChecked indexes by adapter position; parent and subLayers links join
     * entries into a tree.
     */
    public final ArrayList<Layer> layerNodes = new ArrayList<>();

    /**
     * Stores the activity's current requested orientation and the isMapLayer flag in the arguments
     * that onCreate reads. The callback is set on the instance, not in the Bundle.
     */
    public static AddCustomMapDialog newInstance(FragmentActivity activity, boolean isMapLayer, DoneListener callback) {
        final AddCustomMapDialog dialog = new AddCustomMapDialog();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putInt("originalRequestedOrientation", activity.getRequestedOrientation());
        args.putBoolean("isMapLayer", isMapLayer);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Puts back the requested orientation that onResume saved, so the orientation lock ends with the
     * dialog.
     */
    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(originalOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Saves the requested orientation, then locks the activity to the orientation the screen
        // has now, so it cannot rotate while the dialog is resumed.
        originalOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both landscape orientations get a fixed width; any other orientation spans the screen.
        // Height always wraps the content.
        final int orientation = DisplayRotationCompat.getScreenOrientation((Activity) getContext());
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            params.width = (int) DisplayUtils.dpToPx(400, getContext());//fixed 400dp width in landscape
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_own_map, container);
        TextView titleTV = root.findViewById(R.id.titleTV);
        View opacityLayout = root.findViewById(R.id.opacityLayout);
        TextView opaqueLA = root.findViewById(R.id.opaqueLA);
        EditText nameTV = root.findViewById(R.id.nameTV);
        EditText descriptionTV = root.findViewById(R.id.descriptionTV);
        wmsUrlField = root.findViewById(R.id.wmsUrlTV);
        xyzUrlField = root.findViewById(R.id.xyzUrlTV);

        xyzUrlField.addTextChangedListener(new OwnerTextWatcher(AddCustomMapDialog.this, 4));

        //controlling opacity
        Slider opacitySlider = root.findViewById(R.id.opacitySlider);

        OpacitySliderListener opListener = new OpacitySliderListener(AddCustomMapDialog.this,opaqueLA);
        opacitySlider.addOnChangeListener(opListener);



        // isMapLayer and editedMap were set in onCreate, which runs before onCreateView.
        if (isMapLayer) {
            titleTV.setText(R.string.add_layer);

            opacityLayout.setVisibility(View.VISIBLE);
            if (editedMap != null) {
                opacity = editedMap.opacity;
            }
            // Converts the 0–255 opacity to a whole percent: 255 gives 100, and 128 gives
            // round(50.196) = 50.
            int percent = Math.round(opacity / 255f * 100);
            opacitySlider.setValue(percent);
            opaqueLA.setText(percent + "%");
        } else {
            titleTV.setText(R.string.add_map);
            opacityLayout.setVisibility(View.GONE);
        }

        int serviceLayerPos;
        if (editedMap != null) {
            nameTV.setText(editedMap.name);
            descriptionTV.setText(editedMap.username);
            // LAYERS is tested before LAYER because indexOf("LAYER") also matches inside "LAYERS".
            // Skipping the seven characters of LAYERS= and cutting at the next '&' turns
            // ...?LAYERS=a,b&FORMAT=png into the names a and b. With no '&', the rest of the URL
            // is used.
            serviceLayerPos = mapUrl.indexOf("LAYERS");
            int softLayersPos = mapUrl.indexOf("LAYER");
            if (serviceLayerPos > -1) {
                String sub = mapUrl.substring(serviceLayerPos + 7); //LAYERS=
                int ampPos = sub.indexOf('&');
                selectedLayerNames.addAll(Arrays.asList((ampPos > -1 ? sub.substring(0, ampPos) : sub).split(",")));
            } else if (softLayersPos > -1) {
                // A LAYER= value yields one name after skipping its six characters, cut at '&'
                // when one follows.
                String sub = mapUrl.substring(softLayersPos + 6); //LAYER=
                int ampPos = sub.indexOf('&');
                selectedLayerNames.add(ampPos > -1 ? sub.substring(0, ampPos) : sub);
            }
        }


        screenOne = root.findViewById(R.id.screenOneLayout);
        screenTwo = root.findViewById(R.id.screenTwoLayout);
        screenThree = root.findViewById(R.id.screenThreeLayout);
        wmsWmtsScreen = root.findViewById(R.id.wmsWMTSScreen);
        xyzTmsScreen = root.findViewById(R.id.xyzTmsScreen);
        mapTypeToggle = root.findViewById(R.id.toggleGroup);
        // These are the defaults for a new map; in edit mode the tile type is checked again below
        // from editedMap.scheme.
        mapTypeToggle.check(R.id.wmsWmtsButton);
        radioGroup = root.findViewById(R.id.radioGroup);
        radioGroup.check(R.id.pngButton);
        resultingUrlView = root.findViewById(R.id.resultingUrlTV);
        radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(3, AddCustomMapDialog.this));


        /**for XYZ and TMS**/
        TextView xyzDescription = root.findViewById(R.id.xyzDescriptionTV);
        TextView tmsDescription = root.findViewById(R.id.tmsDescriptionTV);
        epsgSpinner = root.findViewById(R.id.epsgSpinner);

        mapTypeToggle.addOnButtonCheckedListener(new TileTypeListener(AddCustomMapDialog.this, xyzDescription, tmsDescription));
        MaterialButton wmsWmtsButton = root.findViewById(R.id.wmsWmtsButton);
        MaterialButton xyzButton = root.findViewById(R.id.xyzButton);
        MaterialButton tmsButton = root.findViewById(R.id.tmsButton);
        MaterialButton cancelButton = root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ClickAction(AddCustomMapDialog.this, 15));

        nextButton = root.findViewById(R.id.nextButton);
        // Next and add share MapSaveListener over the same name and description fields; the last
        // argument tells the two buttons apart.
        nextButton.setOnClickListener(new MapSaveListener(AddCustomMapDialog.this, nameTV, descriptionTV, 0));
        addButton = root.findViewById(R.id.addButton);
        if (editedMap != null) {
            addButton.setText(R.string.update);
        } else {
            addButton.setText(R.string.add);
        }

        addButton.setOnClickListener(new MapSaveListener(AddCustomMapDialog.this, nameTV, descriptionTV, 1));
        RecyclerView list = root.findViewById(R.id.layersView);
        getActivity();
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts non-selectable and reports layer events back to this dialog as its
        // listener.
        layerAdapter = new OwnMapAdapter();
        layerAdapter.selectable = false;
        list.setAdapter(layerAdapter);
        layerAdapter.listener = AddCustomMapDialog.this;

        if (editedMap != null) {
            // WMS and WMTS URLs fill the WMS field. The GOOGLE scheme checks the XYZ button, and
            // any other scheme checks TMS; both of those fill the XYZ field. The shown base is the
            // URL before the first '?', else before a /%d/%d/%d template, so base/%d/%d/%d shows
            // base. A URL with neither leaves the field empty.
            if (editedMap.scheme == TileScheme.WMS || editedMap.scheme == TileScheme.WMTS) {
                mapTypeToggle.check(R.id.wmsWmtsButton);
                TextView wmsUrlTV = root.findViewById(R.id.wmsUrlTV);
                if (mapUrl.indexOf("?") > -1) {
                    wmsUrlTV.setText(mapUrl.substring(0, mapUrl.indexOf("?")));
                } else if (mapUrl.indexOf("/%d/%d/%d") > -1) {
                    wmsUrlTV.setText(mapUrl.substring(0, mapUrl.indexOf("/%d/%d/%d")));
                }
            } else if (editedMap.scheme == TileScheme.GOOGLE) {
                mapTypeToggle.check(R.id.xyzButton);
                TextView xyzUrlTV = root.findViewById(R.id.xyzUrlTV);
                if (mapUrl.indexOf("?") > -1) {
                    xyzUrlTV.setText(mapUrl.substring(0, mapUrl.indexOf("?")));
                } else if (mapUrl.indexOf("/%d/%d/%d") > -1) {
                    xyzUrlTV.setText(mapUrl.substring(0, mapUrl.indexOf("/%d/%d/%d")));
                }
            } else {
                mapTypeToggle.check(R.id.tmsButton);
                TextView xyzUrlTV = root.findViewById(R.id.xyzUrlTV);
                if (mapUrl.indexOf("?") > -1) {
                    xyzUrlTV.setText(mapUrl.substring(0, mapUrl.indexOf("?")));
                } else if (mapUrl.indexOf("/%d/%d/%d") > -1) {
                    xyzUrlTV.setText(mapUrl.substring(0, mapUrl.indexOf("/%d/%d/%d")));
                }
            }

            // The tile type cannot be switched while an existing map is edited.
            mapTypeToggle.setEnabled(false);


            //WMS
            serviceLayerPos = mapUrl.indexOf("LAYERS");
            if (serviceLayerPos > -1) {
                String sub = mapUrl.substring(serviceLayerPos + 7);//LAYERS=
                int ampPos = sub.indexOf('&');
                for (String layerName : (ampPos > -1 ? sub.substring(0, ampPos) : sub).split(",")) {
                    if (!selectedLayerNames.contains(layerName)) {
                        selectedLayerNames.add(layerName);
                    }
                }
            } else {
                serviceLayerPos = mapUrl.indexOf("LAYER");
                if (serviceLayerPos > -1) {
                    String sub = mapUrl.substring(serviceLayerPos + 6);//LAYER=
                    int ampPos = sub.indexOf('&');
                    if (ampPos > -1) {
                        selectedLayerNames.add(sub.substring(0, ampPos));
                    }
                }
            }
        }

        // Editing skips the loading screen and starts on screen one with the next button visible.
        if (editedMap != null) {
            root.findViewById(R.id.screenLoadLayout).setVisibility(View.GONE);
            screenOne.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            // A new map first loads the own_map form through an import task with clearExisting
            // set. Its completion goes through a CallbackDispatcher that holds this dialog and the
            // root view.
            final Form form = MetadataModel.getInstance().getFormFromTableName("own_map");
            final CallbackDispatcher dispatcher = new CallbackDispatcher(20, AddCustomMapDialog.this, root);
            final AdaptiveImportTask importTask = new AdaptiveImportTask(form, dispatcher);
            importTask.clearExisting = true;
            importTask.execute();
        }

        return root;
    }

    /**
     * Keeps the isRoot flags consistent after the layer at position is toggled, then calls
     * layerAdapter.notifyDataSetChanged().
     */
    public final void updateLayerChecked(int position) {
        Layer changedLayer = layerNodes.get(position);

        // WMTS takes a single selection: every layer whose name differs from the toggled one loses
        // isRoot, whether the toggle set or cleared it.
        if (mapTypeSelection.activeTrack == TileScheme.WMTS) {
            for (Layer l : layerNodes) {
                if (!l.name.equals(changedLayer.name)) {
                    l.isRoot = false;
                }
            }

            layerAdapter.notifyDataSetChanged();

            return;
        }


        // A top-level layer pushes its new state to its direct children. With no children, the
        // method returns without notifying the adapter.
        if (changedLayer.parent == null) {
            if (changedLayer.subLayers.isEmpty()) {
                return;
            }

            for (Layer l : changedLayer.subLayers) {
                l.isRoot = changedLayer.isRoot;
            }

            layerAdapter.notifyDataSetChanged();
        } else {
            // A child marks its parent checked only when every sibling is checked. For example,
            // children A on and B off leave the parent off. Only one level up is updated.
            boolean isAllParentRoot = true;
            for (Layer l : changedLayer.parent.subLayers) {
                if (!l.isRoot) {
                    isAllParentRoot = false;

                    break;
                }
            }

            changedLayer.parent.isRoot = isAllParentRoot;
            layerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
        originalOrientation = getArguments().getInt("originalRequestedOrientation");
        // A mapName argument switches to edit mode. The layer is looked up among POI layers first,
        // then among track layers.
        String name = getArguments().getString("mapName");

        if (name != null) {
            editedMap = ApplicationController.instance.getServiceRegistry().getPoiLayer(name);
            isMapLayer = false;

            if (editedMap == null) {
                editedMap = ApplicationController.instance.getServiceRegistry().getTrackLayer(name);
            }

            // For an edited layer, hasCredentials replaces any isMapLayer value from the
            // arguments.
            isMapLayer = editedMap.hasCredentials;
            mapUrl = editedMap.url;
        } else {
            isMapLayer = getArguments().getBoolean("isMapLayer");
        }
    }

    /**
     * Returns text unchanged for index 1 or below and text followed by the index from 2 up. It
     * retries with the next index whenever a key in getAllLayers or in the registry's trackLayers
     * matches: if Map and Map2 are taken, a call with 1 returns Map3. Each retry rescans both
     * collections, so recursion depth grows with the number of taken names.
     */
    public static String generateUniqueName(int currentIndex, String text) {
        String uniqueName = currentIndex > 1 ? text + currentIndex : text;
        for (MapLayer layer : ApplicationController.instance.getServiceRegistry().getAllLayers()) {
            if (layer.key.equals(uniqueName)) {
                return generateUniqueName(currentIndex + 1, text);
            }
        }
        ApplicationModel registry = ApplicationController.instance.getServiceRegistry();
        ArrayList<MapLayer> trackLayers = new ArrayList<>();
        trackLayers.addAll(registry.trackLayers.values());
        for (MapLayer layer : trackLayers) {
            if (layer.key.equals(uniqueName)) {
                return generateUniqueName(currentIndex + 1, text);
            }
        }

        return uniqueName;
    }
}
