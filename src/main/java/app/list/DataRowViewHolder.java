/*
 * Caches the views of one registration row so DigithemeRegistrationAdapter can rebind them without
 * searching the layout again on each bind. The constructor runs once per inflated row; it looks
 * each view up by id and keeps the adapter that created it.
 */
package app.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.norgeskart.R;

/**
 * A wrapper to simplify the coding when updating some of the items
 */
public final class DataRowViewHolder extends RecyclerView.ViewHolder {
    public final DigithemeRegistrationAdapter adapter;
    public final ImageButton imageButton;
    public final TextView titleView;
    public final TextView infoView;
    public final TextView updatedDateView;
    public final LinearLayout updatedDateLayout;
    public final LinearLayout titleLayout;
    public final ImageView iconView;
    public final ImageButton overflowButton;
    public final CheckBox visibilityBox;
    public final ImageView cloudStatusView;

    /**
     * The constructor does a findViewById on all of the relevant UI components.
     * @param row the row view
     */
    public DataRowViewHolder(DigithemeRegistrationAdapter fragment, View row) {
        // Each lookup is cast to its expected widget type. An id absent from the row layout leaves
        // that field null, and a view of a different type throws ClassCastException here, when the
        // holder is created.
        super(row);
        adapter = fragment;
        ProgressBar imageProgressBar = (ProgressBar) row.findViewById(R.id.imageProgressBar);
        imageButton = (ImageButton) row.findViewById(R.id.imageButton);
        View paddingView = row.findViewById(R.id.imagePaddingView);
        titleView = (TextView) row.findViewById(R.id.titleTV);
        infoView = (TextView) row.findViewById(R.id.infoTV);
        updatedDateView = (TextView) row.findViewById(R.id.updatedDate);
        updatedDateLayout = (LinearLayout) row.findViewById(R.id.updatedDateLayout);
        titleLayout = (LinearLayout) row.findViewById(R.id.titleLayout);
        overflowButton = (ImageButton) row.findViewById(R.id.menuButton);
        visibilityBox = (CheckBox) row.findViewById(R.id.visibilityCHB);
        cloudStatusView = (ImageView) row.findViewById(R.id.cloudStatusIV);
        iconView = (ImageView) row.findViewById(R.id.iconImageView);
    }

}
