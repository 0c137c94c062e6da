/*
 * Builds each row of a category tree list from a CategoryItem: it indents the row by level, sets
 * the title, draws or looks up an icon, picks which action button to show and binds the visibility
 * check box. The icon depends on the item's code and on its form's table name. Route and track
 * forms get a drawn line, and area forms get a filled, outlined square. Other forms get POI
 * bitmaps from the PoiDrawableProvider. Taps on the title, the move button and the check box go to
 * MapRowClickListener with this adapter and the row position, while the menu button gets a
 * listener built with this adapter and the CategoryItem. The rows list is shared with
 * RowMenuItemListener, which maps a CategoryItem back to its index and calls the handler.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.layers.PoiDrawableProvider;
import app.markers.PoiImage;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import app.category.CategoryItem;
import w7.DisplayUtils;

/**
 * Adapter for category rows.
 * Uses the data row layout xml
 */
public final class DataRowAdapter extends ArrayAdapter {
    /* adapter rows list (CategoryItem objects) */
    public final ArrayList rows;
    /* indicates if the list items show the row actions for the user */
    public final boolean showActions;
    /**
     * Receives the category menu actions from RowMenuItemListener, each called with a row index
     * taken from rows.
     */
    public final MapRowActions handler;

    /**
     * The same list object is kept in rows and handed to ArrayAdapter, so getView and the menu
     * listener read exactly the items the adapter counts. The layout id given to super does not
     * draw rows, because getView inflates data_row itself.
     */
    public DataRowAdapter(FragmentActivity fragmentActivity, ArrayList alertValueArrayList, MapRowActions handler, boolean showActions) {
        super(fragmentActivity, R.layout.data_row, alertValueArrayList);
        this.rows = alertValueArrayList;
        this.handler = handler;
        this.showActions = showActions;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows must hold CategoryItem objects; any other element type fails this cast.
        final CategoryItem categoryItem = (CategoryItem) rows.get(position);
        View row = convertView;
        TextView textView;
        ImageView imageView;
        ImageButton moveButton;
        ImageButton menuButton;
        String uncategorizedName;

        // Recycled rows arrive in convertView still carrying the previous item's state, so every
        // branch below sets visibility, text and listeners explicitly. For the same reason the
        // padding is always reset: total 2 indents by two steps of 20 dp (40 dp), and total 0
        // clears an indent left over from reuse.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.data_row, null);
        }

        /* Indent the row according to its tree level */
        row.setPadding((int) (categoryItem.total * DisplayUtils.dpToPx(20, getContext())), 0, 0, 0);

        /* Row title */
        textView = row.findViewById(R.id.titleTV);
        // A row layout without titleTV is tolerated. When the title is present, tapping it reports
        // mode 0, as the move button does.
        if (textView != null) {
            textView.setText(categoryItem.title);
            textView.setOnClickListener(new MapRowClickListener(DataRowAdapter.this, position, 0));
        }

        /* Row icon */
        imageView = row.findViewById(R.id.iconIV);

        // Only positive codes get an icon; zero or negative codes hide it. A null form or the
        // poi_form table falls through to the POI icon branch at the end.
        if (categoryItem.code > 0) {
            if (categoryItem.form != null && !categoryItem.form.getTableName().equals("poi_form")) {
                if (categoryItem.form.getTableName().equals("route_form") || categoryItem.form.getTableName().equals("track_form")) {
                    // The drawing rule for the code supplies colour, stroke width and dash effect.
                    // Without a rule the blank bitmap is still set and shown, so the row keeps its
                    // icon space.
                    DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(categoryItem.code);
                    Bitmap bitmap = null;
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;

                    int w = (int) DisplayUtils.dpToPx(2, ApplicationController.instance.getApplicationContext());
                    int h = (int) DisplayUtils.dpToPx(20, ApplicationController.instance.getApplicationContext());
                    int l = (int) DisplayUtils.dpToPx(50, ApplicationController.instance.getApplicationContext());
                    // With h as 20 dp the bitmap is 60 by 40 dp, and the line runs from 2 dp to 50
                    // dp across at 20 dp down, the vertical middle.
                    bitmap = Bitmap.createBitmap(3 * h, 2 * h, conf); // this creates a MUTABLE bitmap
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    if (drawingRule != null) {
                        paint.setColor(drawingRule.getOutlineColorValue());
                        paint.setStrokeWidth(DisplayUtils.dpToPx(drawingRule.getStrokewidth(), ApplicationController.instance.getApplicationContext()));
                        paint.setPathEffect(drawingRule.getDashEffect());
                        canvas.drawLine(w, h, l, h, paint);
                    }
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);

                } else if (categoryItem.form.getTableName().equals("area_form")) {

                    // Area icons are a 40 dp square with a 5 dp margin, so the rectangle spans 5
                    // to 35 dp on both axes.
                    DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(categoryItem.code);
                    Bitmap bitmap = null;
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;

                    int w = (int) DisplayUtils.dpToPx(40, ApplicationController.instance.getApplicationContext());
                    int m = (int) DisplayUtils.dpToPx(5, ApplicationController.instance.getApplicationContext());
                    bitmap = Bitmap.createBitmap(w, w, conf); // this creates a MUTABLE bitmap
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    if (drawingRule != null) {

                        // The fill is drawn before the outline so the 2 dp stroke lies on top. The
                        // same Paint is reused, so colour and style are set again for each pass. A
                        // rule with neither colour leaves the square blank.
                        if (drawingRule.getColor() != null) {
                            paint.setColor(drawingRule.getColorValue());
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(m, m, w - m, w - m, paint);
                        }

                        if (drawingRule.getOutlineColor() != null) {
                            paint.setColor(drawingRule.getOutlineColorValue());
                            paint.setStrokeWidth(DisplayUtils.dpToPx(2, ApplicationController.instance.getApplicationContext()));
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawRect(m, m, w - m, w - m, paint);
                        }
                    }
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);

                } else if (categoryItem.form.getTableName().equals("live_point_form")) {

                    // Codes from 3002 to 29999 show no icon. Codes of 3001 or less, and of 30000
                    // or more, are looked up as POI styles.
                    if (categoryItem.code > 3001 && categoryItem.code < 30000) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        PoiDrawableProvider poiDrawableProvider = ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider();
                        PoiImage poiIcon = poiDrawableProvider.getPoiStyle(categoryItem.code);
                        Bitmap bitmap;
                        // A code with no style of its own falls back to the provider's default
                        // bitmap; if that bitmap is also null, the icon is hidden.
                        if (poiIcon == null) {
                            bitmap = poiDrawableProvider.defaultStyle.bitmap;
                        } else {
                            bitmap = poiIcon.bitmap;
                        }
                        if (bitmap != null) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Any other table name gets no icon.
                    imageView.setVisibility(View.GONE);
                }
            } else {
                /* POI icon, also used when the row has no form */
                PoiDrawableProvider poiDrawableProvider = ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider();
                PoiImage poiIcon = poiDrawableProvider.getPoiStyle(categoryItem.code);
                Bitmap bitmap;
                if (poiIcon == null) {
                    bitmap = poiDrawableProvider.defaultStyle.bitmap;
                } else {
                    bitmap = poiIcon.bitmap;
                }
                if (bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        /* row buttons */
        moveButton = row.findViewById(R.id.forwardButton);
        // The move button reports mode 0, the same as a title tap.
        moveButton.setOnClickListener(new MapRowClickListener(DataRowAdapter.this, position, 0));

        menuButton = row.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new androidx.appcompat.widget.c_2(11, DataRowAdapter.this, categoryItem));

        uncategorizedName = getContext().getResources().getString(R.string.uncategorized);
        // Exactly one of the two buttons is visible. The menu button shows for action rows. The
        // move button shows instead for live_point_form codes 30000 and 30001, and whenever
        // actions are off, the form is null or the title contains the localised uncategorized
        // string.
        if (DataRowAdapter.this.showActions && categoryItem.form != null && !categoryItem.title.contains(uncategorizedName)) {
            if (categoryItem.form.getTableName().equals("live_point_form") && (categoryItem.code == 30000 || categoryItem.code == 30001)) {
                moveButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
            } else {
                moveButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.VISIBLE);
            }
        } else {
            moveButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
        }

        /* check box */
        CheckBox checkbox = row.findViewById(R.id.visibilityCHB);
        checkbox.setOnClickListener(new MapRowClickListener(DataRowAdapter.this, position, 1));

        // A null checked value marks a row with no visibility state. INVISIBLE keeps the box's
        // space so titles stay aligned with rows that have one. Otherwise the Boolean is unboxed
        // into the box, checkable decides whether the user may toggle it, and clicks are reported
        // as mode 1.
        if (categoryItem.checked == null) {
            checkbox.setVisibility(View.INVISIBLE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(categoryItem.checked);
            if (categoryItem.checkable) {
                checkbox.setEnabled(true);
            } else {
                checkbox.setEnabled(false);
            }
        }

        return row;
    }

}
