/*
 * Feeds a RecyclerView with one header row followed by one row per TourItem in items, so adapter
 * positions are shifted by one relative to the list. onCreateViewHolder picks the layout from the
 * view type that getItemViewType derives from the position, and onBindViewHolder casts the holder
 * back to the matching class, so those three methods must agree on the 0/1 split. The header
 * checkbox mirrors whether a particular table is registered in the service registry, and trip rows
 * copy tour fields into a BriviMexTripView and start an asynchronous Glide thumbnail load.
 */
package app.garvetor;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import util.StringUtils;
import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.views.BriviMexTripView;
import tours.TourItem;

public final class BriviMexAdapter extends RecyclerView.Adapter {

	/**
	 * Must be set before the adapter is attached, since getItemCount dereferences it; holds
	 * TourItem objects indexed by adapter position minus one.
	 */
	public ArrayList items;
	/**
	 * Copied into each trip holder only when the holder is created, so assigning it later does not
	 * reach holders that already exist.
	 */
	public TripActionListener listener;

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		else
			return 1;

	}

	@Override
	public int getItemCount() {
		// One extra slot for the header row; an empty list still gives a count of 1, showing just
		// the header.
		return items.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (position == 0) {
			VisibilityViewHolder vholder = (VisibilityViewHolder) holder;
			
			// Checked again on every bind, and both branches set the box, so a recycled header
			// never keeps a stale state.
			if (ApplicationController.instance.getServiceRegistry().tableNames.contains("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")) {
				vholder.checkBox.setChecked(true);
			}
			else {
				vholder.checkBox.setChecked(false);
			}
			
			return;
		}

		BriviMexViewHolder vholder = (BriviMexViewHolder) holder;

		// Position 1 maps to items index 0 because position 0 is the header.
		TourItem tour = (TourItem) items.get(position - 1);
		vholder.item = tour;

		BriviMexTripView view = vholder.view;

		String title = tour.title;

		view.setTitle(title);
		view.updateDescription(tour.type, tour.distance);
		view.setDistanceTo(tour.distanceToUser);
		view.setImageUuid("");
		view.setCode(tour.zone);
		view.setShapeId(tour.shapeId);
		view.setSchemaId(tour.schemaId);
		// Clears any photo left from a recycled row; with no mediaUrl the row stays without a
		// photo.
		view.setPhoto(null);

		String p = tour.mediaUrl;

		if (p != null) {

			try {

				// Asks for the small thumbnail by appending a query parameter with "&", so
				// mediaUrl is expected to already carry a query string. Errors while building the
				// request are logged and the row is left without a photo.
				MapRequestBuilder builder = (MapRequestBuilder) ((MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext())).getMapRequestBuilder().load(p + "&thumbnail_size=small");
				builder.into(new BriviMexPhotoTarget(view, 0));

			} catch (Exception e) {
				Log.e(BriviMexViewHolder.class.getName(), "Error when loading image from url " + p, e);
			}
		}


		// Set on every bind, passing the holder whose item field was just updated.
		vholder.menuButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(vholder, 10));



	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 is the single header row at position 0.
		if (viewType == 0) {

			View view = StringUtils.inflate(parent, R.layout.row_brivimex_info, parent, false);
			VisibilityViewHolder vholder = new VisibilityViewHolder(view);

			vholder.checkBox = view.findViewById(R.id.visibilityCHB);
			vholder.checkBox.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(vholder, 9));
			
			return vholder;
		}

		View view = StringUtils.inflate(parent, R.layout.row_brivimex_trip, parent, false);
		BriviMexViewHolder holder = new BriviMexViewHolder(view);

		holder.listener = listener;
		holder.view = view.findViewById(R.id.briviMexTripView);
		holder.menuButton = view.findViewById(R.id.menuButton);

		// The holder itself handles taps on the trip view.
		holder.view.setOnClickListener(holder);

		return holder;
	}

}
