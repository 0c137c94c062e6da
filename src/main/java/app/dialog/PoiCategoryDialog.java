/*
 * Creates or edits a point-of-interest category whose numeric code packs an icon index and a
 * colour index. newInstance stores the entry's external value, code, table name and base code as
 * arguments. onCreate reads them, loads the table's code-list entries and picks the matching
 * entry. onCreateView starts an import task with progress reporting, wires the colour and icon
 * buttons, and decodes the entry's code to preset the tint, icon and name, or falls back to a
 * default colour. onColorSelected takes picks from the colour picker, and onStart and onStop lock
 * and restore the screen orientation.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.config.AdaptiveImportTask;

import com.caverock.androidsvg.SVG;

import compat.reflect.DisplayRotationCompat;

import w7.DisplayUtils;

import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;

public class PoiCategoryDialog extends BaseDialogFragment implements ColorPickedListener, IconHost
{
    /**
     * The entry being edited, chosen in onCreate. It stays null when a new category is created.
     */
    public CodelistEntry selectedEntry = null;
    public CategoryDialogListener listener;
    public MaterialButton colorButton, iconButton;
    /**
     * Read with 1-based colour indices throughout: colour index i means colorPalette[i - 1]. It
     * has 15 entries.
     */
    public int[] colorPalette;
    public int iconResIds[];
    /**
     * When non-null, these SVG asset paths are used instead of iconResIds to show the preset icon.
     */
    public String[] iconAssets;

    /**
     * 1-based colour index, or -1 until a colour is known.
     */
    public int colorIndex = -1;
    public int iconIndex = 0;
    public String colorLabel;

    /**
     * Indices decoded from the existing entry's code. They stay -1 for a new category.
     */
    public int initialColorIndex = -1, initialIconIndex = -1;

    public int categoryCode;
    public String categoryTitle = "";
    public ArrayList entries;
    public EditText nameField;

    public int baseCode;
    public String tableName;

    /**
     * The activity's requested orientation, saved in onStart and put back in onStop.
     */
    public int orientation;

    public int selectedIndex = -1;
    public AdaptiveImportTask loadTask;

    public final static int DEFAULT_VALUE = 0;

    /**
     * The entry must be non-null. The table is always "category_poi" and the base code always
     * 90000.
     */
    public static PoiCategoryDialog newInstance(CodelistEntry entry)
    {
        PoiCategoryDialog dialog = new PoiCategoryDialog();

        Bundle args = new Bundle();
        args.putString("externalCategory", entry.getExternalValue());
        args.putString("categoryTableName", "category_poi");
        args.putInt("categoryCode", entry.getCode());
        args.putInt("categoryBaseCode", 90000);

        dialog.setArguments(args);
        return dialog;
    }

    public void initColorPalette() {
        colorPalette = new int[] {
                Color.parseColor("#960a18"),
                Color.parseColor("#1B5E20"),
                Color.parseColor("#004378"),
                Color.parseColor("#5E35B1"),

                Color.parseColor("#000000"),
                Color.parseColor("#ff0000"),
                Color.parseColor("#229954"),
                Color.parseColor("#0000ff"),

                Color.parseColor("#750075"),
                Color.parseColor("#757575"),
                Color.parseColor("#f35b04"),
                Color.parseColor("#2ec4b6"),

                Color.parseColor("#1E88E5"),
                Color.parseColor("#c900ff"),
                Color.parseColor("#99582A")
        };
    }

    public void initIconResources() {
        iconResIds = new int[] {
                R.drawable.parking,
                R.drawable.car,
                R.drawable.gapahuk_positiv,
                R.drawable.tent,
                R.drawable.campfire,
                R.drawable.berries,
                R.drawable.sopplukking_utenramme,
                R.drawable.flower,
                R.drawable.pine_tree,
                R.drawable.mountain,
                R.drawable.fish,
                R.drawable.bird,
                R.drawable.moose,
                R.drawable.rabbit,
                R.drawable.paw,
                R.drawable.hook,
                R.drawable.flytebrygge_utenramme,
                R.drawable.anchor,
                R.drawable.diving,
                R.drawable.bading_utenramme,
                R.drawable.egg_easter,
                R.drawable.flag,
                R.drawable.shovel,
                R.drawable.binoculars,
                R.drawable.severdighet_utenramme
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // Without arguments, tableName stays null and selectedEntry stays null.
        if(getArguments() != null) {
            baseCode = getArguments().getInt("categoryBaseCode");
            tableName = getArguments().getString("categoryTableName");
            entries = ApplicationController.instance.getServiceRegistry().codelists.getEntries(tableName);

            String externalValue = getArguments().getString("externalCategory");
            categoryCode = getArguments().getInt("categoryCode");
            // The first entry whose code matches, or whose non-null external value equals the
            // argument, wins. The raw list is treated as holding CodelistEntry items.
            for (CodelistEntry entry : (ArrayList<CodelistEntry>) entries) {
                if (entry.getCode() == categoryCode || (entry.getExternalValue() != null && entry.getExternalValue().equals(externalValue))) {
                    selectedEntry = entry;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_poi_category, container);

        Button okBtn = v.findViewById(R.id.okButton);
        // The OK button uses the Object constructor and starts hidden. The progress callback below
        // receives it along with the progress views.
        okBtn.setOnClickListener(new ButtonClickListener(this, null));
        okBtn.setVisibility(View.GONE);

        Button cancelBtn = v.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(new ButtonClickListener(this));

        TextView progressLA = v.findViewById(R.id.progressLA);
        ProgressBar progressBar = v.findViewById(R.id.progressBar);
        ScrollView mainLayout = v.findViewById(R.id.mainLayout);

        // Runs before the import task is created, so the code-list cache is empty when the import
        // starts.
        ApplicationController.instance.getServiceRegistry().codelists.cache.clear();

        String area = (String) ApplicationController.instance.getSettingsStore().area;

        loadTask = new AdaptiveImportTask(MetadataModel.getInstance().getFormFromTableName(tableName), null, null, area, new androidx.fragment.app.TaskProgressCallback(this, progressLA, progressBar, mainLayout, okBtn, 7));
        // Set before execute so that it applies to this run.
        loadTask.clearExisting = true;
        loadTask.execute();

        EditText nameET = v.findViewById(R.id.categoryNameET);
        nameField = nameET;

        colorButton = v.findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new ButtonClickListener(this, 0));
        // Must run before the decoding below, which indexes colorPalette.
        initColorPalette();

        iconButton = v.findViewById(R.id.iconButton);
        iconButton.setIconSize((int) DisplayUtils.dpToPx(getIconWidthDp(), getContext()));
        iconButton.setOnClickListener(new ButtonClickListener(this, 1));
        // Must likewise run before the decoding below, which can index iconResIds.
        initIconResources();

        if(selectedEntry != null) {
            // The last two digits of the code hold the color index, the two before them the icon index
            String code = selectedEntry.getCode() + "";
            // For example, code 90512 gives colour index 12 (colorPalette[11], #2ec4b6) and icon
            // index 5 (iconResIds[4], campfire).
            int colorIdx = Integer.parseInt(code.substring(code.length()-2));
            colorIndex = colorIdx;
            initialColorIndex = colorIdx;
            selectedIndex = colorIdx;
            // An index of 0 or above 15 leaves colorLabel unset.
            if(colorIdx > 0 && colorIdx -1 < colorPalette.length) {
                int c = colorPalette[colorIdx - 1];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                colorLabel = r + " " + g + " " + b;
            }
            int iconIdx = Integer.parseInt(code.substring(code.length()-4, code.length()-2));
            iconIndex = iconIdx;
            initialIconIndex = iconIdx;

            DrawingRule rule = MetadataModel.getInstance().getDrawingRule(selectedEntry.getCode());
            if(rule != null) {
                ColorStateList colorStateList;
                // The tint comes from the drawing rule rather than the palette: its fill colour
                // when set, otherwise its outline colour. Rebuilding with Color.rgb drops alpha,
                // so the tint is opaque.
                if(rule.getColor() != null)
                    colorStateList = ColorStateList.valueOf(Color.rgb(Color.red(rule.getColorValue()),Color.green(rule.getColorValue()), Color.blue(rule.getColorValue())));
                else
                    colorStateList = ColorStateList.valueOf(Color.rgb(Color.red(rule.getOutlineColorValue()),Color.green(rule.getOutlineColorValue()), Color.blue(rule.getOutlineColorValue())));

                colorButton.setBackgroundTintList(colorStateList);
                colorButton.postInvalidate();
            }

            String asset = null;
            // Icon index 0 leaves the button without a preset icon.
            if(iconIdx > 0) {
                if (iconAssets != null) {
                    asset = iconAssets[iconIdx - 1];
                    // The SVG is drawn into a fixed 46 by 46 pixel bitmap. If loading fails, the
                    // error is logged and the blank bitmap is still set as the icon.
                    int width = 46;
                    int height = 46;
                    Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    try {
                        SVG svgDoc = SVG.getFromAsset(getContext().getAssets(), asset);
                        Canvas canvas = new Canvas(mBitmap);
                        svgDoc.renderToCanvas(canvas);
                    } catch (Exception e) {
                        Log.e(this.getClass().getSimpleName(), "Could not get svg from asset");
                    }

                    iconButton.setIcon(new BitmapDrawable(getResources(), mBitmap));
                } else {
                    int resId = iconResIds[iconIdx - 1];
                    Drawable icon = getResources().getDrawable(resId, null);
                    // Sized to 32 dp on each side, converted to pixels with the application
                    // context.
                    icon.setBounds(0, 0,
                            (int) DisplayUtils.dpToPx(getIconWidthDp(), ApplicationController.instance.getApplicationContext()),
                            (int) DisplayUtils.dpToPx(getIconHeightDp(), ApplicationController.instance.getApplicationContext())
                    );
                    iconButton.setIcon(icon);
                }
            }

            categoryTitle = selectedEntry.getTitle();
            nameET.setText(categoryTitle);

        } else {
            // A new category defaults to colour index 8, i.e. colorPalette[7] (#0000ff), which
            // gives the label "0 0 255".
            colorIndex = 8;
            selectedIndex = 8;
            ColorStateList colorStateList = ColorStateList.valueOf(colorPalette[7]);

            colorButton.setBackgroundTintList(colorStateList);
            colorButton.postInvalidate();

            // With 15 palette entries this check passes for the default index 8.
            if(colorIndex -1 < colorPalette.length) {
                int c = colorPalette[colorIndex - 1];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                colorLabel = r + " " + g + " " + b;
            }
        }

        // Lets the window resize when the soft keyboard opens for the name field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return v;
    }

    /**
     * The same 32 dp size is used for the icon button's icon size and for the drawable bounds.
     */
    public int getIconWidthDp() {
        return 32;
    }

    public int getIconHeightDp() {
        return 32;
    }

    /**
     * The index is stored as given, so it must use the same 1-based scale as colorIndex. The
     * colour is applied as the tint unchanged, alpha included.
     */
    @Override
    public void onColorSelected(int color, int index, String label) {
        colorIndex = index;
        colorLabel = label;
        selectedIndex = index;

        ColorStateList colorStateList = ColorStateList.valueOf(color);

        colorButton.setBackgroundTintList(colorStateList);
        colorButton.postInvalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Saves the previous request first, then locks to the current screen orientation while the
        // dialog is shown.
        orientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().setRequestedOrientation(orientation);
    }
}
