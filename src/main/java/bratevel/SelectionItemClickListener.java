/*
 * Handles item clicks in the profile fragment's lists, chosen by type. Type 0 selects a filter
 * entry and loads its companies, and type 1 reruns the municipality filter. Any other type finds
 * the filter entries linked to the clicked municipality and lists their names in a
 * FriluftsraadSelectDialog that targets the fragment. The click position indexes the fragment's
 * lists directly, so those lists must follow the adapter's order.
 */
package bratevel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.storage2.RegistrationsDao;
import app.bratevel.FriluftsraadSelectDialog;
import no.soldetec.data.model.metadata.Record;

public final class SelectionItemClickListener implements AdapterView.OnItemClickListener {
    public final GarvetorProfileFragment fragment;
    public final int type;

    public SelectionItemClickListener(GarvetorProfileFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (type) {
            case 0: {
                Long id_fr = fragment.filterRoleIds.get(position);
                // filterUuids is read at the same position as filterRoleIds, so the two lists must
                // stay aligned.
                fragment.selectedFilterUuid = fragment.filterUuids.get(position);
                fragment.loadCompanies(fragment.selectedFilterUuid);
                break;
            }
            case 1: {
                fragment.filterMunicipalities();
                break;
            }
            default: {
                // For example, code 301 produces the clause kommune = 301.
                Long kommune = fragment.municipalityCodes.get(position);

                // The municipality code is concatenated into the where-clause of the
                // garvetor_municip lookup.
                List<Record> garvetorMuni = RegistrationsDao.getDao("garvetor_municip").findRecords("kommune = " + kommune, null);
                // Collect the names of the friluftsråd linked to this municipality
                List<String> friluftsraader = new ArrayList<>();
                if (garvetorMuni.size() > 0) {
                    for (Record r : garvetorMuni) {
                        Long fr_id = r.getLong("fr_id");

                        // Look up hos navnet på denne fri og avgjør om den specifikke er med i filteret
                        int idRow = fragment.filterRoleIds.indexOf(fr_id);
                        // indexOf compares Long values with equals, so matching is by value.
                        // Records whose fr_id is not in filterRoleIds are skipped, and their names
                        // are taken from filterNames at the same index.
                        if (idRow > -1)
                            friluftsraader.add(fragment.filterNames.get(idRow));
                    }
                }

                FriluftsraadSelectDialog dialog = new FriluftsraadSelectDialog();
                Bundle bundle = new Bundle();
                // The cast holds because the list was created as an ArrayList; an empty list still
                // opens the dialog.
                bundle.putStringArrayList("friluftsraadNames", (ArrayList<String>) friluftsraader);
                dialog.setArguments(bundle);
                // The dialog's target is the profile fragment, so that fragment is where the
                // dialog can deliver its choice.
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.requireActivity().getSupportFragmentManager(), "GarvetorSelectFriluftsraadDlg");
            }
        }
    }
}
