/*
 * Holds the place, nickname and points text views of one competition result row, looked up once at
 * construction so ResultsAdapter can set them on each bind without repeated lookups.
 */
package app.garvetor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.norgeskart.R;

public final class CompetitionResultViewHolder extends RecyclerView.ViewHolder {

    public final TextView placeText;
    public final TextView nickNameText;
    public final TextView pointsText;

    public CompetitionResultViewHolder(View view){
        super(view);
        placeText = view.findViewById(R.id.placeTV);
        nickNameText = view.findViewById(R.id.nickNameTV);
        pointsText = view.findViewById(R.id.pointsTV);
    }

}
