/*
 * RecyclerView adapter listing trails, optionally preceded by one info header row. With the
 * header, position 0 has view type 0 and every trail sits one position later, so three trails give
 * four rows and position 2 binds items.get(1). Destination holders get the adapter's navigator and
 * compact flag when they are created. The header's two checkboxes get DigiThemeToggleListener
 * instances.
 */
package app.garvetor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import tours.Trail;

public final class GarveTorAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final ArrayList items;
    public final boolean hasInfoHeader;
    public final boolean compact;
    public final GarvetorActionListener navigator;

    public GarveTorAdapter(ArrayList items, boolean hasInfoHeader, boolean compact, GarvetorActionListener navigator) {
        this.items = items;
        this.hasInfoHeader = hasInfoHeader;
        this.compact = compact;
        this.navigator = navigator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        switch (viewType) {
            // Any view type other than 0 falls through to the destination row.
            default:
            case 1: {
                View view = StringUtils.inflate(parent, R.layout.row_garvetor_destination, parent, false);

                GarveTorViewHolder holder = new GarveTorViewHolder(view);
                holder.navigator = navigator;
                holder.view = view.findViewById(R.id.garveTorDestinationView);
                holder.menuButton = view.findViewById(R.id.menuButton);
                holder.view.setOnClickListener(holder);
                holder.compact = compact;

                return holder;
            }

            case 0: {
                View view = StringUtils.inflate(parent, R.layout.row_garvetor_info, parent, false);
                CheckBox checkBox;
                InfoViewHolder holder = new InfoViewHolder(view);
                TextView info2020TV = view.findViewById(R.id.info2020TV);

                // Setup parking and Tell-tur visibility
                checkBox = view.findViewById(R.id.parkingVisibilityCHB);
                // Mode 0 toggles the parking layer; mode 1 toggles the Tell-tur layers.
                checkBox.setOnClickListener(new DigiThemeToggleListener(0));

                checkBox = view.findViewById(R.id.visibilityCHB);
                checkBox.setOnClickListener(new DigiThemeToggleListener(1));
                // Only this checkbox is kept because binding syncs its checked state; nothing here
                // sets the parking checkbox's state.
                holder.visibilityCheckBox = checkBox;

                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each time the header is bound, its checkbox mirrors whether the registry's tableNames
        // contains the Tell-tur code.
        if (hasInfoHeader) {
            if (position == 0) {
                InfoViewHolder header = (InfoViewHolder) holder;

                // Setup Tell-tur visibility
                if (ApplicationController.instance.getServiceRegistry().tableNames.contains("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f"))
                    header.visibilityCheckBox.setChecked(true);
                else
                    header.visibilityCheckBox.setChecked(false);
            } else {
                GarveTorViewHolder viewHolder = (GarveTorViewHolder) holder;
                // Subtract one to skip the header row.
                viewHolder.bind((Trail) items.get(position - 1));
            }
        } else {
            GarveTorViewHolder viewHolder = (GarveTorViewHolder) holder;
            viewHolder.bind((Trail) items.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // The header adds one row, so 3 trails give 4 with it and 3 without it.
        return hasInfoHeader ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasInfoHeader) {
            // Position 0 is the header only when hasInfoHeader is set; every other case is a
            // destination row.
            if (hasInfoHeader && position == 0) {
                return 0;
            }

            return 1;
        }
        return 1;
    }
}
