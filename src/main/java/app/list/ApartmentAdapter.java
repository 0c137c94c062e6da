/*
 * Displays a list of LayerConfig records as apartment rows in a RecyclerView. onCreateViewHolder
 * inflates the row layout, keeps its text views in an ApartmentViewHolder and hands that holder
 * the shared listener. onBindViewHolder then fills those views from the record at the given
 * position. Row taps are handled by the holder itself, so the listener field must be set before
 * any rows are created.
 */
package app.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback2.LayerConfig;
import util.StringUtils;
import java.util.ArrayList;

import no.soldetec.norgeskart.R;

/**
 * One row per LayerConfig in apartments. The list must be set before the adapter is used, because
 * getItemCount() dereferences it.
 */
public final class ApartmentAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Each holder copies this field when it is created, so changing it later does not reach rows
     * that already exist.
     */
    public ApartmentListener listener;
    public ArrayList apartments;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.row_culture_apartment, parent, false);
        ApartmentViewHolder vh = new ApartmentViewHolder(view);
        vh.listener = this.listener;
        vh.apartmentNumberText = (TextView) view.findViewById(R.id.apartmentNumberTV);
        vh.floorText = (TextView) view.findViewById(R.id.floorTV);
        vh.occupantsText = (TextView) view.findViewById(R.id.occupantsTV);
        vh.occupantsMaleText = (TextView) view.findViewById(R.id.occupantsMaleTV);
        vh.occupantsFemaleText = (TextView) view.findViewById(R.id.occupantsWomenTV);
        vh.rentText = (TextView) view.findViewById(R.id.rentTV);
        ((ImageView) view.findViewById(R.id.openLinkButton)).setOnClickListener(new androidx.appcompat.app.OwnerClickListener(vh, 24));
        view.setOnClickListener(vh);
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        ApartmentViewHolder vh = (ApartmentViewHolder) v;
        LayerConfig apartment = (LayerConfig) this.apartments.get(position);
        // Stored so the holder's click handler knows which record this row shows; rebinding a
        // recycled holder replaces it.
        vh.apartment = apartment;
        String apartmentNumber = apartment.title;
        // A null title or description is shown as empty text, so a recycled row does not keep the
        // previous record's value.
        if (apartmentNumber != null) {
            vh.apartmentNumberText.setText(apartmentNumber);
        } else {
            vh.apartmentNumberText.setText("");
        }
        String floor = apartment.description;
        if (floor != null) {
            vh.floorText.setText(floor);
        } else {
            vh.floorText.setText("");
        }
        vh.rentText.setText(apartment.url);
        // Each number is turned into text first, so three tags show "3". TextView.setText given a
        // bare int would treat it as a string resource id instead.
        vh.occupantsText.setText("" + apartment.tags.size());
        vh.occupantsMaleText.setText("" + apartment.minZoom);
        vh.occupantsFemaleText.setText("" + apartment.maxZoom);
    }

    @Override
    public final int getItemCount() {
        return this.apartments.size();
    }
}
