/*
 * Handles taps on a search result row by acting on the bound item according to its runtime type;
 * the presenter's owner is a BucketSelectionDialog. A cluster of several items replaces the
 * dialog's list with its members, and a group is passed to the dialog. A Poi, feature hit or track
 * is applied and the dialog is dismissed. Presenter and item must both be set before a tap, and
 * the owner's activity must be a MapActivity, or the casts fail.
 */
package app.list;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cluster.ClusterNode;
import app.alnozo.BucketSelectionDialog;
import app.map.overlay.FeatureHit;
import app.markers.Poi;
import app.markers.PoiController;
import app.track.BaseTrack;
import app.track.TrackManager;

import java.util.ArrayList;

import no.soldetec.ui.activities.MapActivity;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public com.google.android.material.internal.OwnerDialogCallback presenter = null;

	public TextView titleView;
	public TextView subtitleView;
	public ImageView iconView;

	public Object item;

	public SearchResultViewHolder(final View itemView) {
		super(itemView);
	}

	@Override
	public void onClick(View view) {
		Object item = this.item;
		com.google.android.material.internal.OwnerDialogCallback presenter = this.presenter;
		// Fails with NullPointerException at once if no presenter was attached.
		presenter.getClass();
		// A null TrackManager makes BaseTrack items fall through with no action.
		final PoiController poiController = PoiController.getInstance();
		final TrackManager trackManager = TrackManager.getInstance();

		((MapActivity)((BucketSelectionDialog)presenter.owner).getActivity()).popupCallback.getClass();
		((MapActivity)((BucketSelectionDialog)presenter.owner).getActivity()).popupCallback.getClass();
		((MapActivity)((BucketSelectionDialog)presenter.owner).getActivity()).popupCallback.getClass();

		if (item instanceof ClusterNode) {
			final ClusterNode cluster = (ClusterNode) item;
			// A cluster of one item or none does nothing and keeps the dialog open.
			if (cluster.countItems() > 1) {
				((BucketSelectionDialog)presenter.owner).items.clear();
				// The dialog's list is cleared, refilled with the cluster's members and handed to
				// the adapter, so the same dialog drills into the cluster.
				final ArrayList<Object> list = new ArrayList<>();
				cluster.collectItems(list);
				((BucketSelectionDialog)presenter.owner).items.addAll(list);
				((BucketSelectionDialog)presenter.owner).adapter.items = ((BucketSelectionDialog)presenter.owner).items;
				((BucketSelectionDialog)presenter.owner).adapter.notifyDataSetChanged();

				((BucketSelectionDialog)presenter.owner).adapter.notifyDataSetChanged();
			}
		}
		else if (item instanceof ItemGroup) {
			((BucketSelectionDialog)presenter.owner).handleGroup((ItemGroup) item);
		} else if (item instanceof Poi) {
			poiController.updatePoi((Poi)item);
			((BucketSelectionDialog)presenter.owner).dismiss();
		} else if (item instanceof FeatureHit) {
			((BucketSelectionDialog)presenter.owner).selection.loadFeatureInfo((FeatureHit)item, ((BucketSelectionDialog)presenter.owner).getActivity());
			((BucketSelectionDialog)presenter.owner).dismiss();
		} else if (trackManager != null && item instanceof BaseTrack) {
			// Without a search helper the track is still selected, but no press position is saved.
			if (((BucketSelectionDialog)presenter.owner).searchHelper != null) {
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(((BucketSelectionDialog)presenter.owner).getActivity());
				final SharedPreferences.Editor editor = preferences.edit();
				// y is stored as latitude and x as longitude, both narrowed to float; commit
				// writes synchronously before the track is selected.
				editor.putFloat("selectedTrackPressLat", (float)((BucketSelectionDialog)presenter.owner).searchHelper.coordinate.y);
				editor.putFloat("selectedTrackPressLon", (float)((BucketSelectionDialog)presenter.owner).searchHelper.coordinate.x);
				editor.commit();
			}
			trackManager.setSelectedTrack((BaseTrack)item);
			((BucketSelectionDialog)presenter.owner).dismiss();
		}
	}
}
