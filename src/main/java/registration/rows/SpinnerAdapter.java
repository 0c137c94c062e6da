/*
 * Array adapter shared by AutoCompleteRow and SpinnerRow that renders each entry as HTML in the
 * platform's simple spinner layouts. rowType picks which row class the owner is cast to when
 * reading display metrics: 0 for AutoCompleteRow, any other value for SpinnerRow. A mismatched
 * pair of row and rowType throws ClassCastException. getView and getDropDownView both reuse
 * convertView when given, set the text and apply the same uniform padding; they differ only in the
 * layout they inflate.
 */
package registration.rows;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class SpinnerAdapter extends ArrayAdapter {
    /**
     * 0 selects the AutoCompleteRow cast; every other value selects the SpinnerRow cast.
     */
    public final int rowType;
    public final RegistrationRow row;

    public SpinnerAdapter(RegistrationRow row, FragmentActivity fragmentActivity, ArrayList elements, int rowType) {
        super(fragmentActivity, android.R.layout.simple_spinner_item, elements);
        this.rowType = rowType;
        this.row = row;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries use the dropdown item layout, while the closed view in getView uses
        // simple_spinner_item.
        switch (this.rowType) {
            case 0: {
                View row = convertView;

                if (row == null) {
                    // A null convertView means there is no view to recycle, so a fresh one is
                    // inflated without a parent.
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }

                TextView actualText = row.findViewById(android.R.id.text1);
                // Items must be Strings or this cast throws; any HTML markup in an entry is
                // rendered rather than shown as tags.
                actualText.setText(Html.fromHtml((String) getItem(position)));

                final float scale = ((AutoCompleteRow) this.row).getResources().getDisplayMetrics().density;
                // Converts 10 dp to pixels with rounding: at density 2.0, 20 + 0.5 truncates to
                // 20; at density 2.625, 26.25 + 0.5 = 26.75 truncates to 26.
                int padding = (int) (10 * scale + 0.5f);
                actualText.setPadding(padding, padding, padding, padding);

                return row;
            }
            default: {
                View v = convertView;

                if (v == null) {
                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = li.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }

                TextView row = v.findViewById(android.R.id.text1);
                row.setText(Html.fromHtml((String) getItem(position)));

                // Same padding as the mode 0 branch, with metrics read through the SpinnerRow
                // instead.
                final float scale = ((SpinnerRow) this.row).getResources().getDisplayMetrics().density;
                int padding = (int) (10 * scale + 0.5f);
                row.setPadding(padding, padding, padding, padding);

                return v;
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.rowType) {
            case 0: {
                View row = convertView;

                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The closed spinner shows the simple_spinner_item layout, unlike the
                    // drop-down entries.
                    row = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                TextView actualText = row.findViewById(android.R.id.text1);
                actualText.setText(Html.fromHtml((String) getItem(position)));

                final float scale = ((AutoCompleteRow) this.row).getResources().getDisplayMetrics().density;
                int padding = (int) (10 * scale + 0.5f);
                actualText.setPadding(padding, padding, padding, padding);

                return row;
            }
            default: {
                View v = convertView;

                if (v == null) {
                    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = li.inflate(android.R.layout.simple_spinner_item, null);
                }

                TextView row = v.findViewById(android.R.id.text1);
                row.setText(Html.fromHtml((String) getItem(position)));

                final float scale = ((SpinnerRow) this.row).getResources().getDisplayMetrics().density;
                int padding = (int) (10 * scale + 0.5f);
                row.setPadding(padding, padding, padding, padding);

                return v;
            }
        }
    }
}
