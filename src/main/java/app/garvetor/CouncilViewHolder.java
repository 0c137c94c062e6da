package app.garvetor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import bratevel.GarveTorDetailsFragment;

/**
 * Row holder for a friluftsrad record, opening its page on click.
 */
public final class CouncilViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final CouncilListener listener;
    public final TextView titleView;
    public final ImageView photoView;
    public final ImageView loadingView;
    public Record record;

    public CouncilViewHolder(View view, CouncilListener listener) {
        super(view);
        this.listener = listener;
        this.titleView = (TextView)view.findViewById(R.id.titleTV);
        this.photoView = (ImageView)view.findViewById(R.id.photoImageView);
        this.loadingView = (ImageView)view.findViewById(R.id.loadingImageView);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // A row whose record was not found shows an error title and has no page to open.
        if (this.record == null)
            return;
        String urlLang = "https://www.trips.example/friluftsrad/";
        // Needs a record set by the adapter, and the listener must be a GarveTorDetailsFragment or
        // the cast throws. The URL is the base path plus the record's "uri" value.
        String url = urlLang + this.record.getString("uri");
        ((GarveTorDetailsFragment)this.listener).openUrl(url);
    }
}
