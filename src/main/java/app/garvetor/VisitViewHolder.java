package app.garvetor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.k1_2;

public final class VisitViewHolder extends k1_2 {

    /**
     * Assigned by InfoAdapter after construction, not by this constructor.
     */
    public TextView titleView;

    public VisitViewHolder(View view) {
        super(view);
    }
}
