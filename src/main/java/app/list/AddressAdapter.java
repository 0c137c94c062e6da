/*
 * Renders rows of a place list: each row shows a Place's type label, name, address, distance in
 * kilometres and an icon that follows the current sort mode. Rows are read from the public items
 * list, not from the list passed to the ArrayAdapter constructor. Callers must therefore set items
 * and keep it in step with the adapter's count.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback2.Place;
import app.callback2.SortOrder;

import java.util.ArrayList;
import java.util.List;

import no.soldetec.norgeskart.R;

public final class AddressAdapter extends ArrayAdapter {
	/**
	 * Both icons must be assigned before rows are drawn; a null one leaves the row's icon empty.
	 */
	public Drawable crossHairIcon, defaultIcon;

	public ArrayList items;

	public AddressAdapter(final Context context, final int textViewResourceId, final List arrayList) {
		super(context, textViewResourceId, arrayList);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.addressrow, null);
		}

		final List mArray = items;
		if (mArray != null) {
			final Place o = (Place)mArray.get(position);
			if (o != null) {
				TextView tt1 = (TextView)view.findViewById(R.id.firstAddressLine);
				TextView tt2 = (TextView)view.findViewById(R.id.secondAddressLine);
				TextView gdm = (TextView)view.findViewById(R.id.addressType);
				TextView dist = (TextView)view.findViewById(R.id.addressRowDistance);

				gdm.setText(o.typeLabel);
				final String name = o.name;
				// Name and address must be non-null; an empty one hides its line, so the row
				// closes up.
				if (name.length() == 0) {
					tt1.setVisibility(View.GONE);
				} else {
					tt1.setVisibility(View.VISIBLE);
					tt1.setText(name);
				}

				final String address = o.address;
				if (address.length() == 0) {
					tt2.setVisibility(View.GONE);
				} else {
					tt2.setVisibility(View.VISIBLE);
					tt2.setText(address);
				}

				// Switching on the ordinal ties this choice to declaration order in SortOrder, so
				// reordering its constants changes which distance appears.
				final double dst;
				String distanceText;
				// The sort mode at ordinal 1 shows the alternative distance
				switch (Place.sortMode.ordinal()) {
					case 1:
						dst = o.altDistance / 1000.0;
						distanceText = String.format("%10.2f", dst) + " km";
						break;
					default:
						dst = o.distance / 1000.0;
						distanceText = String.format("%10.2f", dst) + " km";
						break;
				}
				// Distances are treated as metres: 1234.5 becomes 1.2345, formats to ten
				// characters as "      1.23 km" and trims to "1.23 km"; the decimal separator
				// follows the default locale.
				final String dstText = distanceText.trim();
				dist.setText(dstText);

				ImageView iv = (ImageView)view.findViewById(R.id.addressIconIV);
				if(SortOrder.CrossHair == Place.sortMode) {
					iv.setImageDrawable(crossHairIcon);
				} else {
					iv.setImageDrawable(defaultIcon);
				}
			}
		}

		return view;
	}
}
