/*
 * Lists maps and layers using three row kinds: title separators, map or layer rows, and a
 * placeholder row for when there are no maps, marked by a null entry. getItemViewType picks the
 * kind, and onCreateViewHolder inflates the matching layout and wires its views. onBindViewHolder
 * hands each row to its holder's bind together with this adapter, so holders can read
 * singleChoice, the messages and the checked set. Selection is kept in checkedPositions by list
 * position, and selectPosition changes how it acts in single-choice mode. The static access flags
 * show the subscription state as of the last refreshAccessFlags call.
 */
package app.list;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import app.support.MultiPurposeHelper;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class MapListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Static, so every instance shares it; refreshed by each constructor and by any other
     * refreshAccessFlags call.
     */
    public static boolean hasPaidAccess = false;
    public static boolean hasLimitedAccess = false;

    /**
     * Emptied by clearItems.
     */
    public final Hashtable tagCache = new Hashtable();

    /**
     * Keyed by adapter position, and only true values are stored. Keys are not shifted when items
     * are inserted or removed.
     */
    public final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public final MapLayerListener listener;
    public final ArrayList items;
    public final boolean singleChoice;
    /**
     * These messages are read once from the activity's resources at construction.
     */
    public final String invalidOwnMapMsg;
    public final String loginRequiredMsg;
    public final String mercatorMapRequiredMsg;
    public final String proPlusRequiredMsg;
    public final String proRequiredMsg;
    public final String utmMapRequiredMsg;

    public MapListAdapter(FragmentActivity activity, ArrayList items, MapLayerListener listener, boolean single) {
        this.listener = listener;
        this.items = items;
        this.singleChoice = single;
        Resources res = activity.getResources();
        proRequiredMsg = res.getString(R.string.pro_subscription_required);
        proPlusRequiredMsg = res.getString(R.string.proplus_subscription_required);
        utmMapRequiredMsg = res.getString(R.string.utmMapRequired);
        mercatorMapRequiredMsg = res.getString(R.string.mercatorMapRequired);
        loginRequiredMsg = res.getString(R.string.login_reuired);
        invalidOwnMapMsg = res.getString(R.string.invalid_own_map);

        refreshAccessFlags();
    }

    public static void refreshAccessFlags() {
        // Any one of Pro, Pro3 or Pro Plus counts as paid, while hasLimitedAccess below needs Pro
        // Plus alone.
        boolean paid = ApplicationController.hasProSubscription() || ApplicationController.hasPro3Subscription() || ApplicationController.hasProPlusSubscription() ? true : false;
        hasPaidAccess = paid;
        hasLimitedAccess = ApplicationController.hasProPlusSubscription();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        InfoItem item = (InfoItem)items.get(position);
        int variant = 0;
        // Null gives 2 (placeholder row), TitleInfoItem gives 1 (separator), anything else gives
        // 0. For example, [title, map, null] yields 1, 0, 2.
        if (item == null) {
            variant = 2;
        } else if (item instanceof TitleInfoItem) {
            variant = 1;
        }

        return variant;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapListItemHolder mapHolder = (MapListItemHolder)holder;
        // Every holder made by onCreateViewHolder extends MapListItemHolder. The placeholder row
        // receives a null info, which its bind does not read.
        mapHolder.bind(this, (InfoItem)items.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View rowView = null;
        Object holder = null;
        if (viewType != 1) {
            MapLayerListener layerListener;
            if (viewType != 2) {
                rowView = StringUtils.inflate(parent, R.layout.map_list_row, parent, false);
                holder = new MapLayerViewHolder(rowView);
                layerListener = this.listener;
                ((MapLayerViewHolder)holder).layerListener = layerListener;
                ((MapLayerViewHolder)holder).card = (CardView)rowView.findViewById(R.id.card);
                TypedArray attributes = null;

                // give the card the theme's selectable background as foreground
                try {
                    attributes = ((MapLayerViewHolder)holder).card.getContext().getTheme().obtainStyledAttributes(new int[]{16843534});
                    ((MapLayerViewHolder)holder).card.setForeground(attributes.getDrawable(0));
                } catch (Exception ignored) {
                } finally {
                    // If the attribute can't be resolved, the card simply has no foreground; the
                    // finally block still recycles the TypedArray.
                    if (attributes != null) {
                        attributes.recycle();
                    }

                }

                ((MapLayerViewHolder)holder).checkBox = (CheckBox)rowView.findViewById(R.id.selectedCHB);
                ((MapLayerViewHolder)holder).selectRadio = (RadioButton)rowView.findViewById(R.id.selectedRB);
                ((MapLayerViewHolder)holder).infoButton = (ImageButton)rowView.findViewById(R.id.deleteCacheButton);
                ((MapLayerViewHolder)holder).moreButton = (ImageButton)rowView.findViewById(R.id.loadAreaButton);
                ((MapLayerViewHolder)holder).thumbnail = (ImageView)rowView.findViewById(R.id.mapThumbnailIV);
                ((MapLayerViewHolder)holder).titleText = (TextView)rowView.findViewById(R.id.titleTV);
                ((MapLayerViewHolder)holder).subtitleText = (TextView)rowView.findViewById(R.id.memoryUsageTV);
                ((MapLayerViewHolder)holder).statusText = (TextView)rowView.findViewById(R.id.warningTV);
                ((MapLayerViewHolder)holder).footer = rowView.findViewById(R.id.detailsButton);
            } else {
                rowView = StringUtils.inflate(parent, R.layout.map_list_none_row, parent, false);
                holder = new NoMapsViewHolder(rowView);
                layerListener = this.listener;
                ((NoMapsViewHolder)holder).listener = layerListener;
                ((NoMapsViewHolder)holder).newProTextView = (TextView)rowView.findViewById(R.id.newProTV);
                ((NoMapsViewHolder)holder).proTextView = (TextView)rowView.findViewById(R.id.proTV);
                ((NoMapsViewHolder)holder).proBasemapTextView = (TextView)rowView.findViewById(R.id.proBasemapTV);
                ((NoMapsViewHolder)holder).addMapButton = (MaterialButton)rowView.findViewById(R.id.addMapButton);
                ((NoMapsViewHolder)holder).addLayerButton = (MaterialButton)rowView.findViewById(R.id.addLayerButton);
                ((NoMapsViewHolder)holder).removeSelectionButton = (MaterialButton)rowView.findViewById(R.id.removeSelectionButton);
            }
        } else {
            rowView = StringUtils.inflate(parent, R.layout.map_list_separator_row, parent, false);
            holder = new TitleViewHolder(rowView);
            ((TitleViewHolder)holder).titleText = (TextView)rowView.findViewById(R.id.titleTV);
            ((TitleViewHolder)holder).subtitleText = (TextView)rowView.findViewById(R.id.subTitleTV);
        }

        return (RecyclerView.ViewHolder)holder;
    }

    /**
     * Drops the cached row thumbnails and rebinds every row, so icons and texts are built again.
     */
    public final void clearItems() {
        tagCache.clear();
        this.notifyDataSetChanged();
    }

    public final void refreshSelection() {
        // The positions are copied before clearing, because those rows must be redrawn unchecked
        // afterwards.
        ArrayList selectedLast = this.getCheckedPositions();
        this.checkedPositions.clear();
        Iterator index = selectedLast.iterator();

        while (index.hasNext()) {
            Integer i = (Integer)index.next();
            this.notifyItemChanged(i);
        }

        index = this.items.iterator();

        while (index.hasNext()) {
            Object item = index.next();
            if (item instanceof SizeInfoItem) {
                SizeInfoItem sizeItem = (SizeInfoItem) item;
                if (sizeItem.cache != null) {
                    Object cacheManager = ApplicationController.instance.getServiceRegistry().mapCacheManager;
                    sizeItem.cache.getClass();
                    cacheManager.getClass();
                }
            }
        }

    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the list is in ascending position order.
     */
    public final ArrayList getCheckedPositions() {
        SparseBooleanArray checked = this.checkedPositions;
        int size = checked.size();
        ArrayList positions = new ArrayList(size);
        size = checked.size();

        for (int i = 0; i < size; ++i) {
            positions.add(checked.keyAt(i));
        }

        return positions;
    }

    public final void selectPosition(int position) {
        SparseBooleanArray checked = this.checkedPositions;
        // Tapping the only checked row in single-choice mode unchecks it. If nothing is left, row
        // 0 is checked: {3} selecting 3 gives {} and then {0}.
        if (this.singleChoice && checked.get(position, false)) {
            checked.delete(position);
            this.notifyItemChanged(position);
            if (checked.size() == 0) {
                checked.put(0, true);
                this.notifyItemChanged(0);
            }
        } else {
            boolean supported;
            if (this.singleChoice) {
                ApplicationController.instance.getServiceRegistry().mapCacheManager.getClass();
                supported = MultiPurposeHelper.getSharedInstance().isSupported(9);
            } else {
                supported = false;
            }

            // Without support, every check is cleared first, so only the new position stays.
            // Multi-choice always takes this path: {2} selecting 4 gives {4}. With support in
            // single-choice mode, other checks stay: {2} selecting 4 gives {2,4}.
            if (!supported) {
                this.refreshSelection();
            }

            if (this.singleChoice) {
                // In single-choice mode, row 0 is unchecked whenever another position is picked:
                // {0} selecting 4 gives {4}.
                checked.delete(0);
                this.notifyItemChanged(0);
            }

            checked.put(position, true);
            this.notifyItemChanged(position);
        }

    }

}
