/*
 * Lists what a tap on the map hit and binds each entry to one of two row types. getItemViewType
 * returns 2 for culture history items and for Pois whose description is "culture_history_form",
 * and 1 for everything else. onCreateViewHolder builds a CultureHistoryHolder or a
 * SearchResultViewHolder to match, and onBindViewHolder checks the holder class to choose how to
 * fill it. Plain rows show an icon, a title and a subtitle built from a FeatureHit, Poi,
 * ClusterNode, ItemGroup or BaseTrack. Culture rows are bound from a CultureHistoryItem, or from a
 * form loaded by the Poi's shape id.
 */
package app.list;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.CultureHistoryStore;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Vector;

import app.callback2.CultureHistoryItem;
import app.cluster.ClusterNode;
import app.map.overlay.FeatureHit;
import app.markers.Poi;
import app.storage2.RegistrationsDao;
import app.track.BaseTrack;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import registration.RegistrationsModel;

public final class MapClickResultAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Adapter positions index straight into this vector, so its contents must not change without
     * notifying the adapter.
     */
    public Vector items = new Vector();
    /**
     * ApplicationController.instance must exist before the adapter is built, because these
     * initialisers use it. The labels are read once and shared by every culture row.
     */
    public final String occupantMalesLabel = ApplicationController.instance.getResources().getString(R.string.occupantMales);
    public final String occupantFemalesLabel = ApplicationController.instance.getResources().getString(R.string.occupantFemales);
    public final String numberOfOccupantsLabel = ApplicationController.instance.getResources().getString(R.string.numberOfOccupants);
    public final String byLabel = ApplicationController.instance.getResources().getString(R.string.by);
    public final BucketResultListener layerListener;
    /**
     * Plain rows get this as their presenter; layerListener goes to culture rows.
     */
    public final com.google.android.material.internal.OwnerDialogCallback listener;

    public MapClickResultAdapter(com.google.android.material.internal.OwnerDialogCallback listener, BucketResultListener layerListener) {
        this.listener = listener;
        this.layerListener = layerListener;
        File thumbDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
        if (thumbDir != null) {
            new File(thumbDir.getAbsolutePath() + "/thumbs");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Every view type other than 1 gets the culture layout, and 2 is the only other value
        // getItemViewType returns.
        if (viewType == 1) {
            View view = StringUtils.inflate(parent, R.layout.map_click_result_row, parent, false);
            SearchResultViewHolder vh = new SearchResultViewHolder(view);
            vh.iconView = (ImageView) view.findViewById(R.id.icon);
            vh.subtitleView = (TextView) view.findViewById(R.id.label);
            // The numberOfElements view serves as the title: it holds a count such as "(3)" or
            // stays empty.
            vh.titleView = (TextView) view.findViewById(R.id.numberOfElements);
            vh.presenter = this.listener;
            viewHolder = vh;
            view.setOnClickListener(vh);
        } else {
            View view2 = StringUtils.inflate(parent, R.layout.row_culture_item_compact, parent, false);
            CultureHistoryHolder vh2 = new CultureHistoryHolder(view2);
            // Every culture holder gets the same labels and listener. The menu button gets its own
            // listener, while a tap on the whole row goes to the holder.
            vh2.ownerLabel = this.byLabel;
            vh2.firstLabel = this.occupantMalesLabel;
            vh2.secondLabel = this.occupantFemalesLabel;
            vh2.titleLabel = this.numberOfOccupantsLabel;
            vh2.listener = this.layerListener;
            vh2.photoView = (ImageView) view2.findViewById(R.id.image);
            vh2.nameView = (TextView) view2.findViewById(android.R.id.text1);
            vh2.subtitleView = (TextView) view2.findViewById(android.R.id.text2);
            vh2.ownerView = (TextView) view2.findViewById(R.id.source);
            vh2.distanceView = (TextView) view2.findViewById(R.id.distanceCenterTV);
            vh2.distanceArrow = (ImageView) view2.findViewById(R.id.bearingCenter);
            vh2.bearingView = (TextView) view2.findViewById(R.id.distanceOwnPositionTV);
            vh2.bearingArrow = (ImageView) view2.findViewById(R.id.bearingOwnPosition);
            View menuButton = (ImageView) view2.findViewById(R.id.menuButton);
            vh2.favoriteButton = (ImageView) view2.findViewById(R.id.favoriteButton);
            menuButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(vh2, 27));
            viewHolder = vh2;
            view2.setOnClickListener(vh2);
        }
        return viewHolder;
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = this.items.get(position);
        if (item instanceof Poi) {
            Poi poi = (Poi) item;
            // A Poi here must have a non-null description, since equals is called on it. A Poi
            // with any other description falls through to type 1.
            if (poi.description.equals("culture_history_form")) {
                return 2;
            }
        } else if (item instanceof CultureHistoryItem) {
            return 2;
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, not by view type; the two agree because type 1
        // builds SearchResultViewHolder and type 2 builds CultureHistoryHolder.
        if (!(holder instanceof CultureHistoryHolder)) {
            SearchResultViewHolder vh = (SearchResultViewHolder) holder;
            vh.item = this.items.get(position);
            Object obj = vh.item;
            // A null item, or an item of a type not handled below, leaves the recycled row's views
            // unchanged.
            if (obj != null) {
                if (obj instanceof FeatureHit) {
                    FeatureHit hit = (FeatureHit) obj;
                    vh.iconView.setImageResource(android.R.drawable.ic_menu_mapmode);
                    vh.subtitleView.setText(hit.layer.name);
                    vh.titleView.setText("");
                } else if (obj instanceof Poi) {
                    Poi poi = (Poi) obj;
                    String iconColor = poi.iconName;
                    // A Poi with a colour string gets a drawn dot: a filled circle at the centre
                    // of a 50x50 bitmap.
                    if (iconColor != null) {
                        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse.
                        int color = Color.parseColor(iconColor);
                        int radius = 10;
                        DrawingRule rule = MetadataModel.getInstance().getDrawingRule(poi.order);
                        // A drawing rule for the Poi's order sets the radius to the rule's height.
                        // It also sets the colour, unless the rule says to use the geometry's
                        // colour. For example, a height of 8 draws a circle of radius 8, and with
                        // no rule the radius stays 10.
                        if (rule != null) {
                            if (! rule.useColorFromGeomtry()) {
                                color = rule.getColorValue();
                            }
                            radius = rule.getHeight();
                        }
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(25.0f, 25.0f, radius, paint);
                        vh.iconView.setImageBitmap(bitmap);
                    } else {
                        // Without a colour string, bitmap and gradient drawables are shown, and
                        // any other drawable, null included, gives a transparent icon. A bitmap
                        // drawable whose bitmap is null leaves the previous icon in place.
                        Drawable drawable = poi.drawable;
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null) {
                                vh.iconView.setImageBitmap(bitmap);
                            }
                        } else if (drawable instanceof GradientDrawable) {
                            vh.iconView.setImageDrawable(drawable);
                        } else {
                            vh.iconView.setImageResource(android.R.color.transparent);
                        }
                    }
                    vh.titleView.setText("");
                    // The name is parsed as HTML, so any markup in it is rendered rather than
                    // shown as text.
                    vh.subtitleView.setText(Html.fromHtml(poi.name));
                } else if (obj instanceof ClusterNode) {
                    ClusterNode node = (ClusterNode) obj;
                    int count = node.countItems();
                    // A cluster of more than one item shows its count, for example "(4)", with the
                    // generic POIs label. A single-item cluster shows that item's name instead.
                    if (count > 1) {
                        vh.iconView.setImageResource(android.R.drawable.ic_menu_gallery);
                        vh.titleView.setText("(" + count + ")");
                        vh.subtitleView.setText(R.string.pois);
                    } else {
                        vh.iconView.setImageResource(android.R.drawable.ic_menu_myplaces);
                        vh.titleView.setText("");
                        Poi child = node.getFirstItem();
                        vh.subtitleView.setText(child.name);
                    }
                } else if (obj instanceof ItemGroup) {
                    ItemGroup group = (ItemGroup) obj;
                    Vector children = group.items;
                    int count = children.size();
                    // The first child supplies the icon, so a group needs at least one child or
                    // get(0) throws. Only a bitmap drawable is shown; any other drawable gives a
                    // transparent icon.
                    Drawable drawable = ((Poi) children.get(0)).drawable;
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            vh.iconView.setImageBitmap(bitmap);
                        }
                    } else {
                        vh.iconView.setImageResource(android.R.color.transparent);
                    }
                    // A group titled "culture_history_form" always shows its count, even with one
                    // child. Other groups show the count, such as " (2)", only when there is more
                    // than one child; a single child shows its own name instead of the group
                    // title.
                    if (group.title.equals("culture_history_form")) {
                        vh.titleView.setText(" (" + count + ")");
                        vh.subtitleView.setText(group.title);
                    } else if (count > 1) {
                        vh.titleView.setText(" (" + count + ")");
                        vh.subtitleView.setText(group.title);
                    } else {
                        vh.titleView.setText("");
                        Poi child2 = (Poi) children.get(0);
                        vh.subtitleView.setText(child2.name);
                    }
                } else if (obj instanceof BaseTrack) {
                    BaseTrack track = (BaseTrack) obj;
                    // This is 10 multiplied by density / 160, truncated to int. At 480 dpi that
                    // gives 30 px, so the swatch is 150x30. At 160 dpi it is 50x10.
                    int b = (int) (10.0f * (((float) ApplicationController.instance.getApplicationContext().getResources().getDisplayMetrics().densityDpi) / 160.0f));
                    ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                    drawable.getPaint().setColor(ApplicationController.instance.getResources().getColor(R.color.md_green_600));
                    drawable.getPaint().setStrokeWidth((float) b);
                    drawable.setIntrinsicHeight(b);
                    drawable.setIntrinsicWidth(b * 5);
                    vh.iconView.setImageDrawable(drawable);
                    vh.titleView.setText("");
                    String description = track.name;
                    // Any recordingState other than 1 shows the fixed recorded-track title instead of
                    // the name.
                    if (track.recordingState != 1) {
                        vh.subtitleView.setText(R.string.recorded_track_selected_title);
                    } else if (description != null) {
                        // With recordingState 1, the track name is rendered as HTML, or cleared
                        // when it is null.
                        vh.subtitleView.setText(Html.fromHtml(description));
                    } else {
                        vh.subtitleView.setText("");
                    }
                }
            }
        } else if (this.items.get(position) instanceof CultureHistoryItem) {
            ((CultureHistoryHolder) holder).bind((CultureHistoryItem) this.items.get(position));
        } else if (this.items.get(position) instanceof Poi) {
            // A culture Poi is bound through a form. The form is looked up using the Poi's
            // description as a table name and filled from the row whose shape id equals the Poi's
            // id. The holder is then bound with a value built from the form's id.
            Poi poi = (Poi) this.items.get(position);
            RegistrationsModel model = ApplicationController.instance.getServiceRegistry().registrations;
            String currentTable = poi.description;
            Form formToBind = model.metadata.getSelectionFormFromTableName(currentTable);
            // When no form matches the table name, the recycled row keeps its earlier content.
            if (formToBind != null) {
                // The DAO is looked up by the form's own table name and must be a
                // RegistrationsDao, or the cast throws.
                RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(formToBind.getTableName());
                dao.populateFormByShapeId(formToBind, poi.id);
                ((CultureHistoryHolder) holder).bind(CultureHistoryStore.b(formToBind.getId(), null));
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
