/*
 * Routes a radio group change to one of several screens, chosen by type. Type 0 switches a
 * competition list between mine and all. Type 1 sets the sort order of a destinations list. Type 3
 * rebuilds a tile URL template in a custom map dialog. Any other type except 2 hands the checked
 * id to a track graph; the TrackGraphFragment constructor picks type 4 for that. Type 2 ignores
 * the change. Each branch casts the stored fragment to the class it needs, so type and fragment
 * must be paired or a ClassCastException follows.
 */
package bratevel;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.AddCustomMapDialog;
import app.track2.TrackGraphFragment;
import no.soldetec.norgeskart.R;

public final class RadioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final androidx.fragment.app.Fragment fragment;
    /**
     * Read on every change rather than only at construction.
     */
    public int type;

    public RadioCheckedChangeListener(TrackGraphFragment fragment) {
        this.type=4;
        this.fragment=fragment;
    }

    public RadioCheckedChangeListener(int type,androidx.fragment.app.Fragment fragment){
        this.type=type;
        this.fragment=fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (type) {
            case 0: {
                RadioButton checkedRadioButton = radioGroup.findViewById(checkedId);
                // Both branches need the found button to be checked as well as the matching id;
                // any other checked id changes nothing.
                boolean isChecked = checkedRadioButton.isChecked();
                if (isChecked && checkedId == R.id.myRadioButton) {
                    GarveTorCompetitionFragment baseFragment = (GarveTorCompetitionFragment) fragment;

                    baseFragment.showAll = false;
                    baseFragment.showingMine = false;
                    // Company competitions use fixed mode 5 for mine and relabel the columns.
                    // National ones only step down within a pair: 2 becomes 1 and 4 becomes 3.
                    // Other modes, and competitions that are neither kind, keep their mode.
                    if (baseFragment.competition.company) {
                        baseFragment.filterMode = 5;
                        baseFragment.listUnit.setText(R.string.points);
                        baseFragment.userName.setText(R.string.username);
                    } else if (baseFragment.competition.national) {
                        if (baseFragment.filterMode == 2) {
                            baseFragment.filterMode = 1;
                        } else if (baseFragment.filterMode == 4) {
                            baseFragment.filterMode = 3;
                        }
                    }
                    GarveTorCompetitionFragment.loadDestinations(baseFragment, true);

                } else if (isChecked && checkedId == R.id.allRadioButton) {
                    GarveTorCompetitionFragment baseFragment = (GarveTorCompetitionFragment) fragment;

                    baseFragment.showAll = true;
                    // TabClickListener reads showingMine to choose company mode 6 over 5, which
                    // matches the mode this branch sets.
                    baseFragment.showingMine = true;
                    if (baseFragment.competition.company) {
                        baseFragment.filterMode = 6;
                        baseFragment.listUnit.setText(R.string.average_points);
                        baseFragment.userName.setText(R.string.company);
                    } else if (baseFragment.competition.national) {
                        // The reverse of the mine branch: 1 becomes 2 and 3 becomes 4.
                        if (baseFragment.filterMode == 1) {
                            baseFragment.filterMode = 2;
                        } else if (baseFragment.filterMode == 3) {
                            baseFragment.filterMode = 4;
                        }
                    }
                    GarveTorCompetitionFragment.loadDestinations(baseFragment, true);

                }
                break;
            }
            case 1: {
                // Only the crosshair button turns GPS sorting off; any other checked id turns it
                // on.
                if (checkedId == R.id.sortCrosshairRB) {
                    DestinationsFragment baseFragment = (DestinationsFragment) fragment;
                    baseFragment.sortByGps = false;
                    baseFragment.loadDestinations(false, false);

                } else {
                    DestinationsFragment baseFragment = (DestinationsFragment) fragment;
                    baseFragment.sortByGps = true;
                    baseFragment.loadDestinations(false, false);

                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                // Reads the group's current checked id rather than checkedId. Any id other than
                // none or png falls through to the jpg suffix. For example, field text base with
                // png checked gives base/{z}/{x}/{y}.png.
                if (radioGroup.getCheckedRadioButtonId()==R.id.noneButton) {
                 AddCustomMapDialog customMapDialog=(AddCustomMapDialog)fragment;
                    customMapDialog.resultingUrlView.setText(customMapDialog.xyzUrlField.getText()+"/{z}/{x}/{y}");
                }
                else if (radioGroup.getCheckedRadioButtonId()==R.id.pngButton) {
                    AddCustomMapDialog customMapDialog=(AddCustomMapDialog)fragment;
                    customMapDialog.resultingUrlView.setText(customMapDialog.xyzUrlField.getText()+"/{z}/{x}/{y}.png");
                }
                else {
                    AddCustomMapDialog customMapDialog=(AddCustomMapDialog)fragment;
                    customMapDialog.resultingUrlView.setText(customMapDialog.xyzUrlField.getText()+"/{z}/{x}/{y}.jpg");
                }
                break;
            }
            default: {
                // The graph receives the raw checked id and interprets it itself.
                TrackGraphFragment trackGraphFragment=(TrackGraphFragment)fragment;
                trackGraphFragment.updateGraph(checkedId);
                break;
            }
        }
    }
}
