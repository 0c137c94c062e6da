/*
 * Holds the name, description, URI and menu button views of a location result row, found once by
 * id when the holder is created, so later binding needs no lookups. It also keeps a reference to
 * the owning ResultsAdapter.
 */
package app.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garvetor.ResultsAdapter;
import no.soldetec.norgeskart.R;

public final class LocationRowHolder extends RecyclerView.ViewHolder {
    public final TextView uriView;
    public final ImageButton menuButton;
    public final TextView descriptionView;
    public final TextView nameView;
    public final ResultsAdapter owner;

    public LocationRowHolder(ResultsAdapter owner, View view) {
        super(view);
        this.owner = owner;
        this.nameView = (TextView) view.findViewById(R.id.nameTV);
        this.descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
        this.uriView = (TextView) view.findViewById(R.id.uriTV);
        this.menuButton = (ImageButton) view.findViewById(R.id.menuButton);
    }
}
