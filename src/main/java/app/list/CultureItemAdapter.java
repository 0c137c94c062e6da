/*
 * Shows a list of culture-history items, filling each row from one CultureHistoryItem. The
 * constructor picks a thumbnail folder named after the first item's dataset and reads four label
 * strings once. onCreateViewHolder copies those labels, the folder and the callbacks into each
 * CultureItemViewHolder, and onBindViewHolder reads them back from the holder while it fills the
 * row. Remote thumbnails are read from that folder when a file for them exists, and are otherwise
 * fetched through AppUtil.loadThumbnail. The showImages and showSubtitles flags are read at bind
 * time, so changing them only affects rows bound afterwards.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import app.callback2.CultureHistoryItem;
import app.dravetra.AppUtil;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import w7.DisplayUtils;

public final class CultureItemAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Stays null when the external files dir is unavailable or the list is empty at construction,
     * and every holder then gets a null thumbsDir.
     */
    public File cacheDir = null;
    public final String femaleLabel;
    /**
     * Held by reference, not copied; each element is cast to CultureHistoryItem on bind.
     */
    public final ArrayList items;
    public final CultureListCallbacks listener;
    public final String maleLabel;
    public final String byLabel;
    public final String occupantsLabel;
    /**
     * Together with showSubtitles, this is read on every bind, so a change shows once the rows are
     * rebound.
     */
    public boolean showImages = true;
    public boolean showSubtitles = true;

    public CultureItemAdapter(ArrayList localItems, CultureListCallbacks listenerParam) {
        items = localItems;
        listener = listenerParam;
        File externalDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir((String)null);
        File dir;
        // Only the first item's datasetName is used for both folders, so the whole list is
        // expected to come from one dataset; an empty list skips the setup, which would otherwise
        // fail on get(0).
        if (externalDir != null && items.size() > 0) {
            dir = new File(externalDir.getAbsolutePath() + "/thumbs/" + ((CultureHistoryItem)items.get(0)).datasetName);
            cacheDir = dir;
            dir = new File(externalDir.getAbsolutePath() + "/favorites/" + ((CultureHistoryItem)items.get(0)).datasetName);
            // File.mkdir creates only the last folder of the path, not any missing parents.
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        // Read once from the application's resources and passed to each holder in
        // onCreateViewHolder, not looked up per row.
        maleLabel = ApplicationController.instance.getResources().getString(R.string.occupantMales);
        femaleLabel = ApplicationController.instance.getResources().getString(R.string.occupantFemales);
        occupantsLabel = ApplicationController.instance.getResources().getString(R.string.numberOfOccupants);
        byLabel = ApplicationController.instance.getResources().getString(R.string.by);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int m) {
        CultureItemViewHolder h = (CultureItemViewHolder)holder;
        CultureHistoryItem item = (CultureHistoryItem)items.get(m);
        // The flags are copied once, so the whole row is bound with one consistent setting.
        boolean showI = showImages;
        boolean showS = showSubtitles;
        h.item = item;
        final ImageView favoriteButton = h.favoriteButton;
        // A new listener is set on every bind because holders are recycled; it is built from this
        // row's button and the item now bound.
        favoriteButton.setOnClickListener(new androidx.appcompat.widget.c_2(3, favoriteButton, item));
        if (item.favorite) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border);
        }

        ImageView thumbnailIV = h.thumbnailIV;
        // Clearing the old bitmap first keeps a recycled row from showing the previous item's
        // picture while a new one loads.
        thumbnailIV.setImageBitmap((Bitmap)null);
        String key;
        Context context;
        if (showI && item.imageUrl != null && item.imageUrl.length() > 0) {
            thumbnailIV.setVisibility(View.VISIBLE);
            // Any imageUrl containing "http" is handled as remote; anything else is passed to
            // loadBitmap as a local path.
            if (item.imageUrl.contains("http")) {
                try {
                    // remote images are cached in the thumbs folder under the URL's hash
                    key = new URL(item.imageUrl).hashCode() + ".png";
                    File file = new File(h.thumbsDir, key);
                    context = ApplicationController.instance.getApplicationContext();
                    // A cached file is decoded right here; otherwise the URL, target view, cache
                    // file and the item's thumbnailOptions go to loadThumbnail.
                    if (file.exists()) {
                        Bitmap thumbnail = AppUtil.loadBitmap(context, file.getAbsolutePath(), false);
                        thumbnailIV.setImageBitmap(thumbnail);
                    } else {
                        com.google.android.material.navigation.j_2 observer = new com.google.android.material.navigation.j_2(item, 4);
                        AppUtil.loadThumbnail(observer, context, item.imageUrl, h.thumbnailIV, file, item.thumbnailOptions);
                    }
                } catch (Exception error) {
                    // A bad URL or a load error is only logged, and the row keeps a visible but
                    // empty image view.
                    Log.e(CultureItemViewHolder.class.getName(), "Error when loading image from url " + item.imageUrl, error);
                }
            } else {
                context = ApplicationController.instance.getApplicationContext();
                thumbnailIV.setImageBitmap(AppUtil.loadBitmap(context, item.imageUrl, false));
            }
        } else {
            thumbnailIV.setVisibility(View.GONE);
        }

        h.titleTV.setText(item.title);
        TextView tv = h.subtitleTV;
        if (showS) {
            if (item.occupancy != null) {
                if (item.description != null && item.description.length() > 0) {
                    // description holds "total-males-females"
                    String[] names = item.description.split("-");
                    StringBuilder label = (new StringBuilder()).append("<b>").append(h.occupantsLabel).append("</b>").append(names[0]);
                    if (names.length > 2) {
                        label.append(" (").append(h.maleLabel).append(" ").append(names[1]).append(" ,").append(h.femaleLabel).append(names[2]).append(")");
                    }

                    // Html.fromHtml renders the <b> tag, making the occupants label bold.
                    tv.setText(Html.fromHtml(label.toString()));
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                String text = item.description == null ? item.summary : item.description;
                // The subtitle shows only when description is non-null and differs from the title.
                // Tags are removed with a non-greedy pattern, so "<p>Rock art</p>" becomes "Rock
                // art".
                if (item.description != null && !item.description.equals(item.title)) {
                    tv.setText(text.replaceAll("<.*?>", "").trim());
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
        } else {
            tv.setVisibility(View.GONE);
        }

        key = item.source;
        // Falls back to provider when source is null, empty or equals the placeholder "Ukjent".
        if (key == null || key.length() == 0 || key.equals("Ukjent")) {
            key = item.provider;
        }

        // The prefix is added only when a name exists, for example byLabel + ": " + provider;
        // otherwise sourceTV gets the empty or null value as is.
        if (key != null && key.length() > 0) {
            key = h.byLabel + ": " + key;
        }

        h.sourceTV.setText(key);

        // A negative distance hides both the text and the arrow. Otherwise the bearing is applied
        // as the arrow's rotation in degrees.
        if (item.distanceToCenter >= 0.0F) {
            h.centerDistanceTV.setText(DisplayUtils.formatDistance(item.distanceToCenter));
            h.centerDistanceTV.setVisibility(View.VISIBLE);
            h.centerBearingIV.setRotation(item.bearingToCenter);
            h.centerBearingIV.setVisibility(View.VISIBLE);
        } else {
            h.centerDistanceTV.setVisibility(View.GONE);
            h.centerBearingIV.setVisibility(View.GONE);
        }

        if (item.distanceToOwnPosition >= 0.0F) {
            h.ownDistanceTV.setText(DisplayUtils.formatDistance(item.distanceToOwnPosition));
            h.ownDistanceTV.setVisibility(View.VISIBLE);
            h.ownBearingIV.setRotation(item.bearingToOwnPosition);
            h.ownBearingIV.setVisibility(View.VISIBLE);
        } else {
            h.ownDistanceTV.setVisibility(View.GONE);
            h.ownBearingIV.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view;
        // Every row uses the compact layout; viewType is not read.
        view = StringUtils.inflate(parent, R.layout.row_culture_item_compact, parent, false);

        File dir = cacheDir;
        CultureItemViewHolder holder = new CultureItemViewHolder(view);
        holder.byLabel = this.byLabel;
        holder.maleLabel = this.maleLabel;
        holder.femaleLabel = this.femaleLabel;
        holder.occupantsLabel = this.occupantsLabel;
        holder.thumbsDir = dir;
        holder.listener = listener;
        holder.thumbnailIV = (ImageView)view.findViewById(R.id.image);
        holder.titleTV = (TextView)view.findViewById(16908308);
        holder.subtitleTV = (TextView)view.findViewById(16908309);
        holder.sourceTV = (TextView)view.findViewById(R.id.source);
        holder.ownDistanceTV = (TextView)view.findViewById(R.id.distanceOwnPositionTV);
        holder.centerDistanceTV = (TextView)view.findViewById(R.id.distanceCenterTV);
        holder.centerBearingIV = (ImageView)view.findViewById(R.id.bearingCenter);
        holder.ownBearingIV = (ImageView)view.findViewById(R.id.bearingOwnPosition);
        final ImageView menuButton = (ImageView)view.findViewById(R.id.menuButton);
        holder.favoriteButton = (ImageView)view.findViewById(R.id.favoriteButton);
        menuButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(holder, 26));
        // Taps on the whole row reach the holder's onClick, which opens the item.
        view.setOnClickListener(holder);

        return holder;
    }
}
