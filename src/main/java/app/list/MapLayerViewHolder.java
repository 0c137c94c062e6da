/*
 * Binds one map layer card from a SizeInfoItem and decides whether the card can be tapped. A null
 * item shows the none entry, with every view except the title hidden. Otherwise bind loads a
 * preview image from the app assets, caching it per layer key in the adapter's tagCache, and sets
 * the name and size text. It then works out one status line from the access rules, the login state
 * and how the layer's SRID fits the selected base map. Finally it shows a checkbox or a radio
 * button, ticks it from the adapter's checked positions, and either dims the card or attaches a
 * LayerClickListener for the card's position.
 */
package app.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.map.MapLayer;
import app.ui.listeners.DeleteTilesClickListener;
import app.support.MultiPurposeHelper;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class MapLayerViewHolder extends MapListItemHolder {
    public CardView card;
    public CheckBox checkBox;
    public View footer;
    public ImageButton infoButton;
    /**
     * The last item bound; replaced whenever bind receives a different one.
     */
    public InfoItem item;
    public MapLayerListener layerListener;
    public ImageButton moreButton;
    public ImageView thumbnail;
    public RadioButton selectRadio;
    public TextView statusText;
    public TextView subtitleText;
    public TextView titleText;

    public MapLayerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(MapListAdapter presenter, InfoItem item) {
        MapLayer editingMap = null;
        // The cast means any non-null item passed here must be a SizeInfoItem.
        SizeInfoItem info = (SizeInfoItem) item;
        if (info != null) {
            editingMap = info.cache;
        }
        TextView subtitleView = this.subtitleText;
        // The info and more buttons get new listeners only when there is a layer; for the none
        // entry they keep whatever listener they had before.
        if (this.infoButton != null && editingMap != null) {
            this.infoButton.setOnClickListener(new DeleteTilesClickListener(editingMap, subtitleView, this.layerListener));
        }
        if (this.moreButton != null && editingMap != null) {
            this.moreButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(editingMap, 28));
        }
        TextView titleView = this.titleText;
        View footerView = this.footer;
        ImageView thumbnailView = this.thumbnail;
        TextView statusView = this.statusText;
        if (info == null) {
            titleView.setText(R.string.none);
            statusView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            Hashtable hashtable = presenter.tagCache;
            // Previews are cached by layer key, so each asset is opened only once, and every WMS
            // layer shares custom_map.jpg. A missing asset is not cached, so it is tried again on
            // the next bind.
            Drawable drawable = (Drawable) hashtable.get(editingMap.key);
            if (drawable == null) {
                String key = editingMap.key;
                try {
                    if (editingMap.wmsEnabled) {
                        try (InputStream in = ApplicationController.instance.getAssets().open("maps/custom_map.jpg")) {
                            drawable = Drawable.createFromStream(in, null);
                        }
                    } else {
                        try (InputStream in = ApplicationController.instance.getAssets().open("maps/" + key + ".jpg")) {
                            drawable = Drawable.createFromStream(in, null);
                        }
                    }
                    hashtable.put(key, drawable);
                } catch (IOException e) {
                    // no preview image; the placeholder colour is shown instead
                }
            }
            if (drawable != null) {
                thumbnailView.setImageDrawable(drawable);
            } else {
                thumbnailView.setImageResource(R.color.theme_primary_color);
            }
            MapLayer layer = info.cache;
            titleView.setText(layer.name);
            // A hidden layer shows a fixed not-stored-to-disk text instead of its size.
            if (layer.hidden) {
                subtitleView.setText(R.string.tilesNotStoredToDisk);
            } else {
                subtitleView.setText(info.sizeText);
            }
            MapLayer currentMap = ApplicationController.instance.getServiceRegistry().layerRepository.selectedLayer;
            String statusMessage;
            status: {
                if (editingMap.requiresLogin) {
                    if (!MapListAdapter.hasLimitedAccess && !ApplicationController.hasActiveProfile()) {
                        statusMessage = presenter.proPlusRequiredMsg;
                        break status;
                    }
                } else if (editingMap.transparent && !MapListAdapter.hasPaidAccess && !ApplicationController.hasActiveProfile()) {
                    statusMessage = presenter.proRequiredMsg;
                    break status;
                }
                // This default survives in two cases: a gkt layer with no auth token, and a layer
                // whose URL contains "SID" with no auth token and that is not a loaded WMS layer.
                // Every other path replaces it.
                statusMessage = presenter.loginRequiredMsg;
                if (!editingMap.gkt || ((String) ApplicationController.instance.getSettingsStore().authToken) != null) {
                    if (editingMap.wmsEnabled && editingMap.loaded) {
                        statusMessage = presenter.invalidOwnMapMsg;
                    } else if (!editingMap.url.contains("SID") || ((String) ApplicationController.instance.getSettingsStore().authToken) != null) {
                        // A layer with credentials is checked against the selected base map, with
                        // SRIDs 900913, 4326 and 3857 treated as one group. A layer in the group
                        // gets mercatorMapRequiredMsg when the base map is neither 900913 nor
                        // 3857. A layer outside the group gets utmMapRequiredMsg when the base map
                        // is 900913 or 3857. A match falls back to the password field. For
                        // example, base map 3857 with layer 4326 matches, but base map 4326 with
                        // layer 3857 does not.
                        if (editingMap.hasCredentials && currentMap != null) {
                            // a layer only fits a base map of the same projection family
                            int currentSrid = currentMap.srid;
                            Integer layerSrid = editingMap.srid;
                            if (currentSrid != 900913 && currentSrid != 3857) {
                                if (layerSrid.intValue() == 900913 || layerSrid.intValue() == 4326 || layerSrid.intValue() == 3857) {
                                    statusMessage = presenter.mercatorMapRequiredMsg;
                                } else {
                                    statusMessage = editingMap.password;
                                }
                            } else if (layerSrid.intValue() != 900913 && layerSrid.intValue() != 4326 && layerSrid.intValue() != 3857) {
                                statusMessage = presenter.utmMapRequiredMsg;
                            } else {
                                statusMessage = editingMap.password;
                            }
                        } else {
                            statusMessage = editingMap.password;
                        }
                    }
                }
            }
            // A null message, for example from a layer whose password field is null, hides the
            // status line.
            if (statusMessage == null) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setText(statusMessage);
                statusView.setVisibility(View.VISIBLE);
            }
            footerView.setOnClickListener(new androidx.appcompat.widget.c_2(presenter, editingMap, 15));
        }
        if (this.item != item) {
            this.item = item;
        }
        MapLayer selectedLayer;
        if (info != null) {
            selectedLayer = info.cache;
        } else {
            selectedLayer = null;
        }
        if (selectedLayer != null) {
            // Size text showing an amount of exactly "0.00", such as "0.00 MB", hides the info button.
            if (info.sizeText.matches("(?s)(.*\\D)?0\\.00(\\D.*)?")) {
                this.infoButton.setVisibility(View.GONE);
            } else {
                this.infoButton.setVisibility(View.VISIBLE);
            }
            // A credentialed layer gets a checkbox when the helper reports support for 9;
            // otherwise the card gets a radio button. Only one of the two controls is visible.
            if (selectedLayer.hasCredentials && MultiPurposeHelper.getSharedInstance().isSupported(9)) {
                this.selectRadio.setVisibility(View.GONE);
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(this, 29));
            } else {
                this.selectRadio.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.GONE);
                this.selectRadio.setOnClickListener(new androidx.appcompat.widget.c_2(16, this, selectedLayer));
            }
            // The checked state comes from the adapter's checked positions at this holder's layout
            // position, not from the view. Both controls are set, so whichever one is visible
            // shows the same state.
            boolean checked = presenter.getCheckedPositions().contains(getLayoutPosition());
            // The more button appears only for a new layer that is also checked.
            if (selectedLayer.isNew && checked) {
                this.moreButton.setVisibility(View.VISIBLE);
            } else {
                this.moreButton.setVisibility(View.GONE);
            }
            if (checked) {
                this.checkBox.setChecked(true);
                this.selectRadio.setChecked(true);
            } else {
                this.checkBox.setChecked(false);
                this.selectRadio.setChecked(false);
            }
        }
        presenter.getClass();
        if (selectedLayer != null) {
            // This mirrors the status checks. A layer with "SID" in its URL and no auth token is
            // dimmed to 0.6 and made unclickable. The exception is a login-only layer without
            // limited access, or a transparent layer without paid access: its card stays active,
            // so a tap reaches LayerClickListener's access prompts.
            if (selectedLayer.url.contains("SID") && ((String) ApplicationController.instance.getSettingsStore().authToken) == null) {
                if ((!selectedLayer.requiresLogin || MapListAdapter.hasLimitedAccess) && (!selectedLayer.transparent || MapListAdapter.hasPaidAccess)) {
                    this.card.setAlpha(0.6f);
                    this.card.setClickable(false);
                    return;
                }
            } else if (selectedLayer.hasCredentials) {
                MapLayer currentLayer = ApplicationController.instance.getServiceRegistry().layerRepository.selectedLayer;
                if (currentLayer != null) {
                    int currentSrid = currentLayer.srid;
                    Integer layerSrid = selectedLayer.srid;
                    if (currentSrid != 900913 && currentSrid != 3857
                            ? layerSrid.intValue() == 900913 || layerSrid.intValue() == 4326 || layerSrid.intValue() == 3857
                            : layerSrid.intValue() != 900913 && layerSrid.intValue() != 4326 && layerSrid.intValue() != 3857) {
                        this.card.setAlpha(0.6f);
                        this.card.setClickable(false);
                        return;
                    }
                }
            }
        }
        // Reached by every card that is not dimmed, including the none entry, whose listener gets
        // a null layer.
        this.card.setAlpha(1.0f);
        this.card.setClickable(true);
        CardView cardView = this.card;
        // The position is captured at bind time and stored in the listener for the selection call.
        int position = getLayoutPosition();
        LayerClickListener layerClickListener = new LayerClickListener();
        layerClickListener.presenter = presenter;
        layerClickListener.layer = selectedLayer;
        layerClickListener.position = position;
        ApplicationController.instance.getApplicationContext().getString(R.string.map_layer_always_on_warning);
        cardView.setOnClickListener(layerClickListener);
    }
}
