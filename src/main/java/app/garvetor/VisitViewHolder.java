/*
 * Holds one visit title row; titleView is filled in by whoever creates the holder.
 */
package app.garvetor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VisitViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public VisitViewHolder(View view) {
        super(view);
    }
}
