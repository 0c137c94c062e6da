/*
 * ArrayAdapter for family rows that reads three parallel lists at the same position: names for the
 * checkbox label, checkedStates for its state, and members for the year of birth and the
 * main-member flag. Each getView call sets every label, state, visibility and click listener, so a
 * recycled row never keeps values from its previous position. Clicks are forwarded through
 * ChildRowClickListener to the FamilyRowListener.
 */
package app.garvetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import no.soldetec.norgeskart.R;

public final class FamilyRowAdapter extends ArrayAdapter {

    /**
     * names also backs ArrayAdapter, so getCount is its size; checkedStates and members must be at
     * least as long.
     */
    public final ArrayList names;
    public final FamilyRowListener listener;
    public final ArrayList checkedStates;
    public final ArrayList members;
    public final boolean hideYears;

    public FamilyRowAdapter(FragmentActivity context, ArrayList names, ArrayList checkedStates, ArrayList members, boolean hideYears, FamilyRowListener listener) {
        super(context, R.layout.garvetor_family_row, names);
        this.names = names;
        this.checkedStates = checkedStates;
        this.members = members;
        this.hideYears = hideYears;
        this.listener = listener;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.garvetor_family_row, parent, false);
        }

        CheckBox c = convertView.findViewById(R.id.familyCHB);
        c.setText((CharSequence) names.get(position));
        c.setOnClickListener(new ChildRowClickListener(this, position, 1));

        // Entries must be non-null Booleans, because unboxing a null throws NullPointerException.
        if ((Boolean) checkedStates.get(position)) {
            c.setChecked(true);
        } else {
            c.setChecked(false);
        }

        // Handle delete button and year of birth
        ImageButton imageButton = convertView.findViewById(R.id.deleteButton);
        TextView yearText = convertView.findViewById(R.id.yearOfBirthTV);
        if (!hideYears) {
            imageButton.setVisibility(View.VISIBLE);
            yearText.setVisibility(View.VISIBLE);

            yearText.setText(((app.storage.FamilyMember) members.get(position)).yearOfBirth);
            if (!((app.storage.FamilyMember) members.get(position)).mainMember) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setOnClickListener(new ChildRowClickListener(this, position, 0));
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the row for the main
                // member.
                imageButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // With years hidden, neither the year nor the delete button is shown for any member.
            yearText.setVisibility(View.GONE);
            imageButton.setVisibility(View.GONE);
        }

        return convertView;
    }
}
