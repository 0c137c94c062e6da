/*
 * Holds the text views of one place row and the Person record it shows. It has no binding or click
 * handling of its own, so whoever creates it must fill these fields.
 */
package app.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback2.Person;

public final class PlaceViewHolder extends RecyclerView.ViewHolder {
    public TextView firstDetailText;
    public TextView nameText;
    public Person place;
    public TextView secondDetailText;
    public TextView thirdDetailText;
    public TextView addressText;

    public PlaceViewHolder(View itemView) {
        super(itemView);
    }
}
