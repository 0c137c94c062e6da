/*
 * Row holder for a metadata Record that, when the row is tapped, builds a page address from the
 * record's uri value and hands it to the ItemActionListener supplied at construction. The record
 * field is assigned by whoever binds the row and may be null.
 */
package app.garvetor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;

public final class FriluftsradViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public Record record;
	public final ItemActionListener listener;
	public final TextView titleText;
	public final ImageView photoImage;
	public final ImageView loadingImage;

	public FriluftsradViewHolder(View view, ItemActionListener listener) {
		super(view);
		this.listener = listener;
		titleText = view.findViewById(R.id.titleTV);
		photoImage = view.findViewById(R.id.photoImageView);
		loadingImage = view.findViewById(R.id.loadingImageView);
		// The whole row view is the click target.
		view.setOnClickListener(this);
	}

	public void onClick(View v) {
		// A row whose record was not found has no page to open.
		if (record == null)
			return;
		// Fixed base address plus the record's "uri" value.
		String url = "https://trips.example/friluftsrad/" + record.getString("uri");
		this.listener.openUrl(url);
	}
}
