/*
 * Binds one culture-history item into a row of the map's bucket selection dialog. Tapping the row
 * selects the item's point feature on the MapActivity and closes the dialog. The popup menu routes
 * directions, navigation and go-to the same way, asks for confirmation before delete, and opens a
 * details panel. The label strings and view fields are public and the constructor does not set
 * them, so the caller must assign them before bind or any click. listener is cast to
 * BucketSelectionDialog on every path.
 */
package app.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.CultureHistoryStore;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.URL;

import util.StringUtils;
import app.callback2.CallbackDispatcher;
import app.callback2.CultureHistoryItem;
import app.category.CultureDetailFragment;
import app.alnozo.BucketSelectionDialog;
import app.dravetra.AppUtil;
import app.map.GeoPoint;
import app.selection.AlertDialogBuilder;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.CultureHistoryDetailsActivity;
import no.soldetec.ui.activities.MapActivity;
import w7.DisplayUtils;

public final class CultureHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * firstLabel, titleLabel and secondLabel frame the parts of a period in the subtitle, and
     * ownerLabel prefixes the owner line. Each must be set before bind.
     */
    public String firstLabel;
    public String titleLabel;
    public String secondLabel;
    public String ownerLabel;
    public CultureHistoryItem item;
    /**
     * Every click path casts this to BucketSelectionDialog and its activity to MapActivity, so a
     * listener of another type fails at the cast.
     */
    public BucketResultListener listener;
    /**
     * distanceView and distanceArrow show the item's distance and bearing to the map center.
     * bearingView and bearingArrow show the distance and bearing to the own position.
     */
    public TextView distanceView;
    public ImageView distanceArrow;
    public TextView bearingView;
    public ImageView bearingArrow;
    public TextView nameView;
    public TextView ownerView;
    public TextView subtitleView;
    public ImageView favoriteButton;
    public ImageView photoView;

    @Override
    public final void onClick(View view) {
        // The row click uses the same selection call as the go-to menu item, and both close the
        // dialog afterwards.
        BucketSelectionDialog dialog = (BucketSelectionDialog) listener;
        ((MapActivity) dialog.getActivity()).selectFeature("culture_history_form", Form.Shape.point, item.shapeId, true, true, false);
        dialog.closeDialog(false, false);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The item id is matched against menu resources. Directions, navigate and go-to each hand
        // the item's shapeId to MapActivity and then close the dialog.
        if (menuItem.getItemId() == R.id.action_directions) {
            BucketSelectionDialog dialog = (BucketSelectionDialog) listener;
            ((MapActivity) dialog.getActivity()).showDirections(item.shapeId);
            dialog.closeDialog(false, false);
        } else if (menuItem.getItemId() == R.id.action_navigate) {
            BucketSelectionDialog dialog = (BucketSelectionDialog) listener;
            ((MapActivity) dialog.getActivity()).navigateTo(item.shapeId);
            dialog.closeDialog(false, false);
        } else if (menuItem.getItemId() == R.id.action_delete) {
            // Delete leaves the selection dialog open and only shows a yes/no alert. The positive
            // button passes the dialog and the item to CallbackDispatcher for the follow-up.
            CultureHistoryItem cultureHistory = item;
            Fragment d = (BucketSelectionDialog) listener;
            AlertDialogBuilder builder = new AlertDialogBuilder(d.getActivity());
            builder.content(R.string.do_you_want_to_delete_selected_object);
            // With both flags false, the alert can only be dismissed through its buttons.
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.positiveText(R.string.yes);
            builder.negativeText(R.string.no);
            builder.onPositive = new CallbackDispatcher(23, d, cultureHistory);
            builder.show();
        } else if (menuItem.getItemId() == R.id.action_go_to) {
            BucketSelectionDialog dialog = (BucketSelectionDialog) listener;
            ((MapActivity) dialog.getActivity()).selectFeature("culture_history_form", Form.Shape.point, item.shapeId, true, true, false);
            dialog.closeDialog(false, false);
        } else if (menuItem.getItemId() == R.id.action_open_details) {
            CultureHistoryItem cultureHistory = item;
            Fragment d = (BucketSelectionDialog) listener;
            // The details panel opens only for items with a null externalId. For other items the
            // branch does nothing, but the click is still consumed.
            if (cultureHistory.externalId == null) {
                MapActivity activity = (MapActivity) d.getActivity();
                // The map center supplies the location extras. When it is null, latitude and
                // longitude are left out of the bundle and only schemaId is passed.
                GeoPoint claimLocation = activity.mapView.getMapCenterLatLon();

                final Intent intent = new Intent(d.getActivity(), CultureHistoryDetailsActivity.class);
                Bundle args = new Bundle();
                args.putLong("schemaId", cultureHistory.schemaId);
                if (claimLocation != null) {
                    // The coordinate's y is written as latitude and its x as longitude.
                    args.putDouble("latitude", claimLocation.coordinate.y);
                    args.putDouble("longitude", claimLocation.coordinate.x);
                }
                intent.putExtras(args);

                AppUtil.openFragmentInPanel(d.getActivity(), CultureDetailFragment.class, intent, 0, false);
            }
        }
        // The method returns true for every item id, including ones that match no branch, so the
        // menu click counts as handled.
        return true;
    }

    /**
     * Holders are recycled, so every view is set in each branch: the image is cleared first, and
     * visibility is assigned on both sides of each check. This keeps a previous item's state from
     * showing through.
     */
    public final void bind(CultureHistoryItem item_) {
        item = item_;
        // The favorite listener is rebuilt on each bind so that it refers to the current item, not
        // one bound earlier.
        favoriteButton.setOnClickListener(new androidx.appcompat.widget.c_2(3, favoriteButton, item_));
        if (item_.favorite) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border);
        }

        // Clearing the bitmap first stops a recycled row from showing the last item's photo while
        // the new image is decoded or fetched.
        photoView.setImageBitmap(null);
        if (item_.imageUrl != null && item_.imageUrl.length() > 0) {
            photoView.setVisibility(View.VISIBLE);
            // An imageUrl containing "http" is treated as a remote URL. Any other non-empty value
            // is read as a local file path and loaded directly.
            if (item_.imageUrl.contains("http")) {
                try {
                    final URL url = new URL(item_.imageUrl);
                    // When the store returns no directory, nothing is loaded, and the photo view
                    // stays visible but blank.
                    File parentDirectory = CultureHistoryStore.a(item_);

                    if (parentDirectory != null) {
                        // The cache file is named after the URL's hashCode plus ".png", so the
                        // same URL always maps to the same file. An existing file is decoded
                        // directly; otherwise loadThumbnail fetches the image into photoView and
                        // imageFile.
                        String filename = url.hashCode() + ".png";
                        File imageFile = new File(parentDirectory, filename);
                        if (imageFile.exists()) {
                            photoView.setImageBitmap(AppUtil.loadBitmap(
                                    ApplicationController.instance.getApplicationContext(),
                                    imageFile.getAbsolutePath(),
                                    false));
                        } else {
                            AppUtil.loadThumbnail(new com.google.android.material.navigation.j_2(item_, 4), ApplicationController.instance.getApplicationContext(),
                                    item_.imageUrl, photoView, imageFile, item_.schemaId);
                        }
                    }
                } catch (Exception e) {
                    // A malformed URL or a loading failure is only logged, and binding continues
                    // with the text fields.
                    Log.e(CultureHistoryHolder.class.getName(), "Error when loading image from url " + item_.imageUrl, e);
                }
            } else {
                photoView.setImageBitmap(AppUtil.loadBitmap(
                        ApplicationController.instance.getApplicationContext(),
                        item_.imageUrl,
                        false));
            }
        } else {
            photoView.setVisibility(View.GONE);
        }

        nameView.setText(item_.title);

        // Items with an externalId get an HTML subtitle built from period split at "-". For
        // example, "1200-1300" gives "<b>T</b>1200 (F 1300)", where T is titleLabel and F is
        // firstLabel. A third part adds " ," followed by secondLabel and that part before the
        // closing parenthesis.
        if (item_.externalId != null) {
            if (item_.period != null && item_.period.length() > 0) {
                String[] yearString = item_.period.split("-");
                StringBuilder htmlDesciption = StringUtils.newBuilder("<b>").append(titleLabel).append("</b>").append(yearString[0]);
                if (yearString.length > 1) {
                    htmlDesciption.append(" (").append(firstLabel).append(" ").append(yearString[1]);
                    if (yearString.length > 2) {
                        htmlDesciption.append(" ,").append(secondLabel).append(yearString[2]);
                    }
                    htmlDesciption.append(")");
                }
                subtitleView.setText(Html.fromHtml(htmlDesciption.toString()));
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        } else {
            // Items without an externalId show period with its tags removed by the non-greedy
            // pattern. This happens only when period is non-null and differs from the title;
            // otherwise the subtitle is hidden.
            String description = item_.period != null ? item_.period : item_.description;
            if (item_.period != null && !item_.period.equals(item_.title)) {
                description = description.replaceAll("<.*?>", "").trim();
                subtitleView.setText(description);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        // The owner line falls back to provider when source is null, empty or "Ukjent". For
        // example, an empty source with provider "Museum" gives "<ownerLabel>: Museum". If the
        // result is still empty, it is set without the prefix.
        String owner = item_.source;
        if (owner == null || owner.length() == 0 || owner.equals("Ukjent")) {
            owner = item_.provider;
        }
        if (owner != null && owner.length() > 0) {
            owner = ownerLabel + ": " + owner;
        }
        ownerView.setText(owner);

        // A negative distance means no value is available, so the text and the arrow are both
        // hidden. Otherwise the arrow is rotated by the bearing, in degrees.
        if (item_.distanceToCenter >= 0) {
            distanceView.setText(DisplayUtils.format(item_.distanceToCenter));
            distanceView.setVisibility(View.VISIBLE);
            distanceArrow.setRotation(item_.bearingToCenter);
            distanceArrow.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
            distanceArrow.setVisibility(View.GONE);
        }

        // The same rule applies to the distance to the own position: a negative value hides both
        // the text and the arrow.
        if (item_.distanceToOwnPosition >= 0) {
            bearingView.setText(DisplayUtils.format(item_.distanceToOwnPosition));
            bearingView.setVisibility(View.VISIBLE);
            bearingArrow.setRotation(item_.bearingToOwnPosition);
            bearingArrow.setVisibility(View.VISIBLE);
        } else {
            bearingView.setVisibility(View.GONE);
            bearingArrow.setVisibility(View.GONE);
        }
    }

    /**
     * The constructor only passes the root view to RecyclerView.ViewHolder. The caller must assign
     * the child views and labels.
     */
    public CultureHistoryHolder(View view) {
        super(view);
    }
}
