/*
 * Feeds a RecyclerView with one row per RecordDraft of a form, binding each row into a
 * DataRowViewHolder inflated from a shared row layout. onBindViewHolder sets the recycled row's
 * parts from the draft: HTML title, optional description, timestamp, sync-state icon, a drawn
 * color dot and a visibility checkbox. Title clicks go to RowActionClickListener with action 0,
 * checkbox clicks with action 1, and the overflow button to RowOverflowClickListener. The form
 * decides whether sync icons and the checkbox are usable.
 */
package app.list;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import util.StringUtils;
import app.map.layers.MapLayerHelper;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import app.category.RecordDraft;
import app.sync.SyncState;

public final class DigithemeRegistrationAdapter extends RecyclerView.Adapter {
    public final Form form;

    public final DigithemeRegistrationListener listener;
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Locale.US keeps digits and separators fixed whatever the device language; formatting still
     * uses the device's default time zone.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The caller's list is kept, not copied, and rows are read from it by position, so later
     * changes to it must be followed by the matching notify call.
     */
    public final ArrayList<RecordDraft> items;

    public DigithemeRegistrationAdapter(Form form, ArrayList<RecordDraft> items, DigithemeRegistrationListener listener) {
        super();
        this.items = items;
        this.form = form;
        this.listener = listener;
        File file = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
        File imageCacheDir;
        if (file != null) {
            imageCacheDir = new File(file.getAbsolutePath() + "/images");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.row_digitheme_registration, parent, false);
        return new DataRowViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataRowViewHolder rowHolder = (DataRowViewHolder) holder;
        RecordDraft row = items.get(position);
        // Forced on every bind because holders are recycled between rows and may carry an earlier
        // row's visibility.
        rowHolder.titleLayout.setVisibility(View.VISIBLE);
        rowHolder.imageButton.setVisibility(View.GONE);
        rowHolder.titleLayout.setOnClickListener(new RowActionClickListener(rowHolder.adapter, row, 0));
        Spanned spanned = Html.fromHtml (row.title);
        rowHolder.titleView.setText(spanned);

        String description = row.description;
        TextView infoView = rowHolder.infoView;
        // Only null hides the description; an empty string keeps the view visible with no text.
        if (description != null) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(description);
        } else {
            infoView.setVisibility(View.GONE);
        }

        String lastModifiedAt = null;
        // The draft's parentId is read as epoch milliseconds; null, 0 or a negative value hides
        // the date row, and any positive value is formatted with dateFormat.
        Long lastModifiedAtInMillis = row.parentId;
        View lastModifiedAtLayout = rowHolder.updatedDateLayout;
        if (lastModifiedAtInMillis != null && lastModifiedAtInMillis > 0) {
            lastModifiedAtLayout.setVisibility(View.VISIBLE);
            lastModifiedAt = dateFormat.format(new Date(lastModifiedAtInMillis));
            TextView lastModifiedAtView = rowHolder.updatedDateView;
            lastModifiedAtView.setText(lastModifiedAt);
        } else {
            lastModifiedAtLayout.setVisibility(View.GONE);
        }

        ImageView syncView = rowHolder.cloudStatusView;
        SyncState syncState = row.style;
        // A stored sync state takes priority: LOCAL_ONLY hides the icon, and every other state
        // shows it and makes it clickable.
        if (syncState != null) {
            if (syncState == SyncState.ON_SERVER) {
                syncView.setImageResource(R.drawable.ic_sync_done);
            } else if (syncState == SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL
                    || syncState == SyncState.ON_SERVER_EDITED_LOCAL) {
                syncView.setImageResource(R.drawable.ic_sync_edited);
            } else if (syncState == SyncState.DELETED_ON_SERVER) {
                syncView.setImageResource(R.drawable.ic_sync_deleted);
            }

            if (syncState == SyncState.LOCAL_ONLY) {
                syncView.setVisibility(View.GONE);
            } else {
                syncView.setVisibility(View.VISIBLE);
                syncView.setOnClickListener(new androidx.appcompat.widget.c_2(12, this, syncState));
            }
        } else {
            // With no sync state the click handler is cleared so a recycled row cannot keep an
            // earlier row's listener.
            Boolean deletable = row.deletable;
            syncView.setOnClickListener(null);
            // Do not show sync status for shapes or item without reg_id
            if (deletable != null && form.getShape() == Form.Shape.none) {
                String reg_id = row.code;
                // deletable is unboxed only after its null check. Example: code set and deletable
                // true shows the done icon, code set and false shows the edited icon, and no code
                // hides the icon.
                if (reg_id != null && deletable) {
                    syncView.setImageResource(R.drawable.ic_sync_done);
                    syncView.setVisibility(View.VISIBLE);
                } else if (reg_id != null) {
                    syncView.setImageResource(R.drawable.ic_sync_edited);
                    syncView.setVisibility(View.VISIBLE);
                } else {
                    syncView.setVisibility(View.GONE);
                }
            } else {
                syncView.setVisibility(View.GONE);
            }
        }

        ImageView iconView = rowHolder.iconView;
        Integer minimum = row.minCount;
        Integer maximum = row.maxCount;
        // minCount is used directly as an ARGB color int and maxCount selects the drawing rule. A
        // rule replaces that color unless it takes color from the geometry, and whenever a rule
        // exists it supplies the radius.
        if (minimum != null && maximum != null) {
            MetadataModel metadataModel = MetadataModel.getInstance();
            DrawingRule drawingRule = metadataModel.getDrawingRule(row.maxCount);
            // A new 50x50 bitmap is made on each bind. The circle sits at 25,25 with radius
            // height, so the default 10 gives a 20-pixel dot and a height above 25 is clipped at
            // the edges.
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            int inetVal = minimum;
            int height = 10;
            if (drawingRule != null) {
                if (!drawingRule.useColorFromGeomtry()) {
                    inetVal = drawingRule.getColorValue();
                }
                height = drawingRule.getHeight();
            }
            paint.setColor(inetVal);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(25, 25, height, paint);
            iconView.setImageBitmap(bitmap);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        RowOverflowClickListener rowOverflowClickListener = new RowOverflowClickListener(rowHolder.adapter, row);
        View doneButton = rowHolder.overflowButton;
        doneButton.setOnClickListener(rowOverflowClickListener);

        MapLayerHelper helper = ApplicationController.instance.getServiceRegistry().syncState;
        CheckBox visibilityView = rowHolder.visibilityBox;
        Boolean visible = row.editable;
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows without a visibility
        // value stay aligned with the rest.
        if (visible == null) {
            visibilityView.setVisibility(View.INVISIBLE);
        } else {
            visibilityView.setVisibility(View.VISIBLE);
            visibilityView.setChecked(visible);
            visibilityView.setOnClickListener(new RowActionClickListener(rowHolder.adapter, row, 1));
            boolean selectable = row.selectable;
            // Example: a form with a shape and a draft with selectable false shows the checkbox
            // with its checked state but disabled.
            if (helper.hasShape(form) && selectable) {
                visibilityView.setEnabled(true);
            } else {
                visibilityView.setEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
