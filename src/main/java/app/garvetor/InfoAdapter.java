/*
 * Adapts a list in one of two modes fixed at construction. The one-argument constructor gives mode
 * 0, where items are Strings shown as VisitViewHolder titles. The two-argument constructor gives
 * mode 1, where items are Person objects shown in a PlaceViewHolder with a name and four detail
 * lines. getItemCount, onBindViewHolder and onCreateViewHolder each switch on that mode, so the
 * items must match it.
 */
package app.garvetor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callback2.Person;
import app.list.PlaceViewHolder;
import util.StringUtils;
import no.soldetec.norgeskart.R;

public final class InfoAdapter extends RecyclerView.Adapter {

    /**
     * 0 selects visit titles and any other value selects person rows; the field is final, so a
     * list cannot change mode.
     */
    public final int mode;
    public final ArrayList items;

    public InfoAdapter(ArrayList objects) {
        super();
        this.mode = 0;
        this.items = objects;
    }

    @Override
    public final int getItemCount() {
        // Both branches return the list size, so the mode does not change the count.
        switch(mode) {
            default:{
                return this.items.size();
            }
            case 0:{
                return this.items.size();
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch(mode) {
            default:{
                PlaceViewHolder holder = (PlaceViewHolder)viewHolder;
                // Items in mode 1 must be Person objects, or the cast throws.
                Person place = (Person)this.items.get(i);
                holder.place = place;
                String address = place.address;
                TextView textView = holder.addressText;
                // Each null detail field is written as an empty string, so a reused row never
                // shows the previous person's value.
                if(address != null) {
                    textView.setText(address);
                }
                else {
                    textView.setText("");
                }

                String occupation = place.occupation;
                TextView textView2 = holder.firstDetailText;
                if(occupation != null) {
                    textView2.setText(occupation);
                }
                else {
                    textView2.setText("");
                }

                String birthPlace = place.birthPlace;
                TextView textView3 = holder.secondDetailText;
                if(birthPlace != null) {
                    textView3.setText(birthPlace);
                }
                else {
                    textView3.setText("");
                }

                String birthDate = place.birthDate;
                TextView textView4 = holder.thirdDetailText;
                if(birthDate != null) {
                    textView4.setText(birthDate);
                }
                else {
                    textView4.setText("");
                }

                // Name parts are added in first, middle, last order, each only when non-null and
                // non-empty. First and middle names go through appendWithSeparator with a space,
                // the last name is appended directly, and with no parts the name stays empty.
                String name = "";
                String firstName = place.firstName;
                if(firstName != null && firstName.length() > 0) {
                    name = StringUtils.appendWithSeparator(new StringBuilder(""), place.firstName, " ");
                }

                String middleName = place.middleName;
                if(middleName != null && middleName.length() > 0) {
                    StringBuilder builder = StringUtils.toBuilder(name);
                    name = StringUtils.appendWithSeparator(builder, place.middleName, " ");
                }

                String lastName = place.lastName;
                if(lastName != null && lastName.length() > 0) {
                    StringBuilder builder = StringUtils.toBuilder(name);
                    name = builder.append(place.lastName).toString();
                }

                TextView nameText = holder.nameText;
                nameText.setText(name);
                return;
            }
            case 0: {
                VisitViewHolder visitViewHolderHolder = (VisitViewHolder) viewHolder;
                // Items in mode 0 must be Strings, or the cast throws.
                String title = (String) this.items.get(i);
                visitViewHolderHolder.titleView.setText(title.toString());
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
        switch(mode) {
            case 0:{
                View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_garvetor_destinations_visits, recyclerView, false);
                VisitViewHolder holder = new VisitViewHolder(rowInflate);
                // The VisitViewHolder constructor does not look up the title view, so it is
                // assigned here, and bind relies on it.
                holder.titleView = (TextView) rowInflate.findViewById(R.id.titleTV);
                return holder;
            }
            default:{
                View rowInflate = StringUtils.inflate(recyclerView, R.layout.row_culture_person, recyclerView, false);
                PlaceViewHolder holder = new PlaceViewHolder(rowInflate);
                // The person's name goes into the platform text1 view and the four detail fields
                // into the views looked up below.
                TextView textView = (TextView)rowInflate.findViewById(android.R.id.text1);
                holder.nameText = textView;
                TextView textView2 = (TextView)rowInflate.findViewById(R.id.maritalStatusTV);
                holder.addressText = textView2;
                TextView FirstText = (TextView)rowInflate.findViewById(R.id.occupationTV);
                holder.firstDetailText = FirstText;
                TextView secondText = (TextView)rowInflate.findViewById(R.id.birthPlaceTV);
                holder.secondDetailText = secondText;
                TextView thirdText = (TextView)rowInflate.findViewById(R.id.birthDateTV);
                holder.thirdDetailText = thirdText;
                ((ImageButton)rowInflate.findViewById(R.id.openLinkButton)).setOnClickListener(new androidx.appcompat.app.OwnerClickListener(holder, 25));
                return holder;
            }

        }
    }

    /**
     * This constructor always sets mode 1, whatever type is passed.
     */
    public InfoAdapter(ArrayList objects, int type) {
        super();
        this.mode = 1;
        this.items = objects;
    }
}
