/*
 * Handles the two bottom buttons of FilterDialog. Mode 0 only closes the dialog. Any other mode
 * applies the filter: it copies the selected state of the six activity buttons into a new
 * FilterState, publishes it through the dialog's FilterViewModel, updates point visibility for one
 * datatable with one code per activity, asks the layer service to refresh, and then dismisses.
 */
package app.bratevel;

import android.view.View;

import app.storage2.PointDao;
import no.soldetec.ApplicationController;

public final class FilterClickListener implements View.OnClickListener {
    public final int mode;
    public final FilterDialog dialog;

    public FilterClickListener(FilterDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        FilterDialog dialog = this.dialog;
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default:
                // The six fields come from the buttons' selected flags, which FilterToggleListener
                // flips and saves on every tap.
                FilterState filterState = new FilterState();
                filterState.hiking = dialog.hikingButton.isSelected();
                filterState.biking = dialog.bikingButton.isSelected();
                filterState.paddling = dialog.paddlingButton.isSelected();
                filterState.skiing = dialog.skiingButton.isSelected();
                filterState.fishing = dialog.fishingButton.isSelected();
                filterState.other = dialog.otherButton.isSelected();
                dialog.viewModel.filterLiveData.setValue(filterState);
                final PointDao pointDao = (PointDao) ApplicationController.instance.
                        getServiceRegistry().getDao("points");
                // Each activity has its own code in the same datatable. The third argument is the
                // negation of that button's state, so a selected hiking button passes false for
                // code 60001.
                pointDao.setVisibleByDatatableAndCode("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79",
                        60001, !filterState.hiking);
                pointDao.setVisibleByDatatableAndCode("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79",
                        60002, !filterState.biking);
                pointDao.setVisibleByDatatableAndCode("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79",
                        60003, !filterState.paddling);
                pointDao.setVisibleByDatatableAndCode("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79",
                        60005, !filterState.skiing);
                pointDao.setVisibleByDatatableAndCode("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79",
                        60007, !filterState.fishing);
                pointDao.setVisibleByDatatableAndCode("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79",
                        60011, !filterState.other);
                // The refresh runs after all six visibility updates, so it sees every change.
                ApplicationController.instance
                        .getServiceRegistry().layerService.refresh();
                dialog.dismiss();
        }
    }
}
