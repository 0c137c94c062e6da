/*
 * Lists visited trail check-ins, one TrailMedia per row, showing name, points, check-in date and a
 * thumbnail. The thumbnail is requested asynchronously through Glide into a ThumbnailTarget that
 * holds the loading, photo and background image views; when there is no image URL, a clear is
 * issued for a target over the same views instead. Holders receive the VisitedListCallbacks
 * listener at creation, and VisitedViewHolder uses it for taps and menu actions.
 */
package app.garvetor;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import util.StringUtils;
import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import tours.TrailMedia;

public final class VisitedAdapter extends RecyclerView.Adapter {

	/**
	 * Date only, without time, for the checked-in line; shared static instance in the default
	 * locale.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMM yyyy");

	public ArrayList items;
	/**
	 * Handed to each holder when it is created, so it must be set before the list is first laid
	 * out.
	 */
	public VisitedListCallbacks listener;

	@Override
	public int getItemViewType(int position) {
		// A single row type is used for every position.
		return 1;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VisitedViewHolder vholder = (VisitedViewHolder) holder;
		TrailMedia m = (TrailMedia) items.get(position);
		vholder.item = m;

		String title = m.source.name;

		vholder.titleText.setText(title);

		String pointsStr = ApplicationController.instance.getString(R.string.points) + " " + m.source.points;
		vholder.pointsText.setText(pointsStr);

		// source.date is taken as epoch milliseconds via java.util.Date.
		String checkedInStr = ApplicationController.instance.getString(R.string.checkedInDateText) + " " + dateFormat.format(new Date(m.source.date));
		vholder.checkedInDateText.setText(checkedInStr);

		String p = m.imageUrl;

		if (p != null) {

			try

			{

				// The small thumbnail is requested by appending a query parameter with "&", so
				// imageUrl is expected to already contain a query string; errors are logged and
				// the row keeps whatever its views show.
				MapRequestBuilder builder = (MapRequestBuilder) ((MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext())).getMapRequestBuilder().load(p + "&thumbnail_size=small");

				builder.into(new ThumbnailTarget(vholder.loadingImage, vholder.photoImage, vholder.backgroundImage));

			}
			catch (Exception e) {
				Log.e(VisitedViewHolder.class.getName(), "Error when loading image from url " + p, e);
			}
		} else {
			// With no URL, a clear is issued for a target built over the same three views instead
			// of a load.
			Glide.with(ApplicationController.instance.getApplicationContext()).clear(new ThumbnailTarget(vholder.loadingImage, vholder.photoImage, vholder.backgroundImage));
		}




		vholder.menuButton.setOnClickListener(new androidx.appcompat.widget.c_2(8, vholder, m));

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = StringUtils.inflate(parent, R.layout.row_garvetor_visited, parent, false);
		VisitedViewHolder holder = new VisitedViewHolder(view, this.listener);
		return holder;
	}
}
