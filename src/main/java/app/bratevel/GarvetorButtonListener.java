/*
 * Builds the click handler for the filter dialog's buttons. It reads the dialog's toggle buttons
 * into a PointSelection and publishes it to the view model. It then turns the selection into point
 * codes to hide and codes to show, and applies them through the "points" DAO. Last, it refreshes
 * the change notifier and dismisses the dialog. Seven activity buttons each own eight codes, and
 * four difficulty buttons decide pairs of those codes when their activity is not selected.
 */
package app.bratevel;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import app.storage2.PointDao;
import util.ListUtils;

/**
 * Click listener for the GarveTorFilterDialog buttons. Action 0 only calls dismiss(). Any
 * other action first stores the selection and applies it to the points, then makes the same call.
 */
public final class GarvetorButtonListener implements View.OnClickListener {

    /**
     * Only 0 is special; every other value, whichever button it was built for, runs the full apply
     * path.
     */
    private final int action;
    private final GarveTorFilterDialog owner;

    public GarvetorButtonListener(GarveTorFilterDialog garveTorFilterDialog, int action) {
        this.action = action;
        owner = garveTorFilterDialog;
    }

    @Override
    public final void onClick(View view) {
        // Both branches end in owner.dismiss(), so the dialog closes whether or not a filter was
        // applied.
        switch(action) {
            case 0:
                owner.dismiss();
                return;
            default:
                // Takes a snapshot of all eleven toggle states at click time: seven activity flags
                // and four difficulty flags, combined below.
                PointSelection filterSelection = new PointSelection();
                filterSelection.hiking = owner.hikingButton.isSelected();
                filterSelection.biking = owner.bikingButton.isSelected();
                filterSelection.buggy = owner.buggyButton.isSelected();
                filterSelection.nearby = owner.nearbyButton.isSelected();
                filterSelection.skiing = owner.skiingButton.isSelected();
                filterSelection.paddle = owner.padleButton.isSelected();
                filterSelection.other = owner.otherButton.isSelected();
                filterSelection.easy = owner.easyButton.isSelected();
                filterSelection.medium = owner.mediumButton.isSelected();
                filterSelection.hard = owner.hardButton.isSelected();
                filterSelection.expert = owner.expertButton.isSelected();

                // The selection goes to the view model before any point is changed in the DAO.
                owner.filterViewModel.getFilters().setValue(filterSelection);

                // Looked up by name on every click rather than kept in a field, then cast to
                // PointDao.
                PointDao dao = (PointDao) ApplicationController.instance.getServiceRegistry().getByName("points");

                // Raw lists of boxed Integers. Each code is passed along with only one of these
                // two lists per click. A selected button filters its trips out (its icon turns
                // grey), so the codes in visibilityTurnedOnIds are hidden and the others shown.
                ArrayList visibilityTurnedOnIds = new ArrayList();
                ArrayList visibilityTurnedOffIds = new ArrayList();

                // DIGITHEME
                if (filterSelection.hiking) {
                    // A selected activity sends all eight of its codes to the hidden list at once,
                    // whatever the difficulty buttons say. Each block of eight is four consecutive
                    // codes plus the same four raised by 50; here that is 50016–50019 and
                    // 50066–50069.
                    visibilityTurnedOnIds.add(50016);
                    visibilityTurnedOnIds.add(50017);
                    visibilityTurnedOnIds.add(50018);
                    visibilityTurnedOnIds.add(50019);
                    visibilityTurnedOnIds.add(50066);
                    visibilityTurnedOnIds.add(50067);
                    visibilityTurnedOnIds.add(50068);
                    visibilityTurnedOnIds.add(50069);
                } else {
                    // When the activity is not selected, each difficulty decides one pair, a code
                    // and that code plus 50, and sends both to the same list. For example, easy on
                    // and medium off hides 50016 and 50066 but keeps 50017 and 50067 visible.
                    if(filterSelection.easy) ListUtils.addPair(50016, visibilityTurnedOnIds,50066);
                    else ListUtils.addPair(50016, visibilityTurnedOffIds, 50066);
                    if(filterSelection.medium) ListUtils.addPair(50017, visibilityTurnedOnIds,50067);
                    else ListUtils.addPair(50017, visibilityTurnedOffIds, 50067);
                    if(filterSelection.hard) ListUtils.addPair(50018, visibilityTurnedOnIds,50068);
                    else ListUtils.addPair(50018, visibilityTurnedOffIds, 50068);
                    if(filterSelection.expert) ListUtils.addPair(50019, visibilityTurnedOnIds,50069);
                    else ListUtils.addPair(50019, visibilityTurnedOffIds, 50069);
                }
                if (filterSelection.biking) {
                    // The remaining six blocks repeat the scheme with their own base codes: 50012
                    // here, then 50008, 50004, 50020, 50024 and 50028, each followed by three more
                    // and the matching codes plus 50.
                    visibilityTurnedOnIds.add(50012);
                    visibilityTurnedOnIds.add(50013);
                    visibilityTurnedOnIds.add(50014);
                    visibilityTurnedOnIds.add(50015);
                    visibilityTurnedOnIds.add(50062);
                    visibilityTurnedOnIds.add(50063);
                    visibilityTurnedOnIds.add(50064);
                    visibilityTurnedOnIds.add(50065);
                } else {
                    // The difficulty flags are shared by every block, so selecting hard hides the
                    // hard pair of each activity that is not itself selected. For example, with
                    // only hard on, 50014 and 50064 are hidden here and 50018 and 50068 above.
                    if(filterSelection.easy) ListUtils.addPair(50012, visibilityTurnedOnIds,50062);
                    else ListUtils.addPair(50012, visibilityTurnedOffIds, 50062);
                    if(filterSelection.medium) ListUtils.addPair(50013, visibilityTurnedOnIds,50063);
                    else ListUtils.addPair(50013, visibilityTurnedOffIds, 50063);
                    if(filterSelection.hard) ListUtils.addPair(50014, visibilityTurnedOnIds,50064);
                    else ListUtils.addPair(50014, visibilityTurnedOffIds, 50064);
                    if(filterSelection.expert) ListUtils.addPair(50015, visibilityTurnedOnIds,50065);
                    else ListUtils.addPair(50015, visibilityTurnedOffIds, 50065);
                }
                if (filterSelection.skiing) {
                    visibilityTurnedOnIds.add(50008);
                    visibilityTurnedOnIds.add(50009);
                    visibilityTurnedOnIds.add(50010);
                    visibilityTurnedOnIds.add(50011);
                    visibilityTurnedOnIds.add(50058);
                    visibilityTurnedOnIds.add(50059);
                    visibilityTurnedOnIds.add(50060);
                    visibilityTurnedOnIds.add(50061);
                } else {
                    if(filterSelection.easy) ListUtils.addPair(50008, visibilityTurnedOnIds,50058);
                    else ListUtils.addPair(50008, visibilityTurnedOffIds, 50058);
                    if(filterSelection.medium) ListUtils.addPair(50009, visibilityTurnedOnIds,50059);
                    else ListUtils.addPair(50009, visibilityTurnedOffIds, 50059);
                    if(filterSelection.hard) ListUtils.addPair(50010, visibilityTurnedOnIds,50060);
                    else ListUtils.addPair(50010, visibilityTurnedOffIds, 50060);
                    if(filterSelection.expert) ListUtils.addPair(50011, visibilityTurnedOnIds,50061);
                    else ListUtils.addPair(50011, visibilityTurnedOffIds, 50061);
                }
                if (filterSelection.paddle) {
                    visibilityTurnedOnIds.add(50004);
                    visibilityTurnedOnIds.add(50005);
                    visibilityTurnedOnIds.add(50006);
                    visibilityTurnedOnIds.add(50007);
                    visibilityTurnedOnIds.add(50054);
                    visibilityTurnedOnIds.add(50055);
                    visibilityTurnedOnIds.add(50056);
                    visibilityTurnedOnIds.add(50057);
                } else {
                    if(filterSelection.easy) ListUtils.addPair(50004, visibilityTurnedOnIds,50054);
                    else ListUtils.addPair(50004, visibilityTurnedOffIds, 50054);
                    if(filterSelection.medium) ListUtils.addPair(50005, visibilityTurnedOnIds,50055);
                    else ListUtils.addPair(50005, visibilityTurnedOffIds, 50055);
                    if(filterSelection.hard) ListUtils.addPair(50006, visibilityTurnedOnIds,50056);
                    else ListUtils.addPair(50006, visibilityTurnedOffIds, 50056);
                    if(filterSelection.expert) ListUtils.addPair(50007, visibilityTurnedOnIds,50057);
                    else ListUtils.addPair(50007, visibilityTurnedOffIds, 50057);
                }
                if (filterSelection.nearby) {
                    // For example, with only nearby selected, its eight codes go to the hidden
                    // list and each of the six other blocks sends its four pairs to the shown
                    // list, since no difficulty flag is set.
                    visibilityTurnedOnIds.add(50020);
                    visibilityTurnedOnIds.add(50021);
                    visibilityTurnedOnIds.add(50022);
                    visibilityTurnedOnIds.add(50023);
                    visibilityTurnedOnIds.add(50070);
                    visibilityTurnedOnIds.add(50071);
                    visibilityTurnedOnIds.add(50072);
                    visibilityTurnedOnIds.add(50073);
                } else {
                    if(filterSelection.easy) ListUtils.addPair(50020, visibilityTurnedOnIds,50070);
                    else ListUtils.addPair(50020, visibilityTurnedOffIds, 50070);
                    if(filterSelection.medium) ListUtils.addPair(50021, visibilityTurnedOnIds,50071);
                    else ListUtils.addPair(50021, visibilityTurnedOffIds, 50071);
                    if(filterSelection.hard) ListUtils.addPair(50022, visibilityTurnedOnIds,50072);
                    else ListUtils.addPair(50022, visibilityTurnedOffIds, 50072);
                    if(filterSelection.expert) ListUtils.addPair(50023, visibilityTurnedOnIds,50073);
                    else ListUtils.addPair(50023, visibilityTurnedOffIds, 50073);
                }

                if (filterSelection.buggy) {
                    visibilityTurnedOnIds.add(50024);
                    visibilityTurnedOnIds.add(50025);
                    visibilityTurnedOnIds.add(50026);
                    visibilityTurnedOnIds.add(50027);
                    visibilityTurnedOnIds.add(50074);
                    visibilityTurnedOnIds.add(50075);
                    visibilityTurnedOnIds.add(50076);
                    visibilityTurnedOnIds.add(50077);
                } else {
                    if(filterSelection.easy) ListUtils.addPair(50024, visibilityTurnedOnIds,50074);
                    else ListUtils.addPair(50024, visibilityTurnedOffIds, 50074);
                    if(filterSelection.medium) ListUtils.addPair(50025, visibilityTurnedOnIds,50075);
                    else ListUtils.addPair(50025, visibilityTurnedOffIds, 50075);
                    if(filterSelection.hard) ListUtils.addPair(50026, visibilityTurnedOnIds,50076);
                    else ListUtils.addPair(50026, visibilityTurnedOffIds, 50076);
                    if(filterSelection.expert) ListUtils.addPair(50027, visibilityTurnedOnIds,50077);
                    else ListUtils.addPair(50027, visibilityTurnedOffIds, 50077);
                }
                if (filterSelection.other) {
                    visibilityTurnedOnIds.add(50028);
                    visibilityTurnedOnIds.add(50029);
                    visibilityTurnedOnIds.add(50030);
                    visibilityTurnedOnIds.add(50031);
                    visibilityTurnedOnIds.add(50078);
                    visibilityTurnedOnIds.add(50079);
                    visibilityTurnedOnIds.add(50080);
                    visibilityTurnedOnIds.add(50081);
                } else {
                    if(filterSelection.easy) ListUtils.addPair(50028, visibilityTurnedOnIds,50078);
                    else ListUtils.addPair(50028, visibilityTurnedOffIds, 50078);
                    if(filterSelection.medium) ListUtils.addPair(50029, visibilityTurnedOnIds,50079);
                    else ListUtils.addPair(50029, visibilityTurnedOffIds, 50079);
                    if(filterSelection.hard) ListUtils.addPair(50030, visibilityTurnedOnIds,50080);
                    else ListUtils.addPair(50030, visibilityTurnedOffIds, 50080);
                    if(filterSelection.expert) ListUtils.addPair(50031, visibilityTurnedOnIds,50081);
                    else ListUtils.addPair(50031, visibilityTurnedOffIds, 50081);
                }

                // Hiding runs first, then showing, always against the same datatable name. Each
                // listed code costs one DAO call.
                Iterator iterator = visibilityTurnedOnIds.iterator();
                while (iterator.hasNext()) {
                    // The raw list yields Objects holding boxed Integers, and this cast unboxes
                    // each one to an int code.
                    int pointCode = (int) iterator.next();
                    dao.setVisibleByDatatableAndCode("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", pointCode, false);
                }
                iterator = visibilityTurnedOffIds.iterator();
                while (iterator.hasNext()) {
                    int pointCode = (int) iterator.next();
                    // True here makes visible again every code that the current selection does not
                    // filter out, so an earlier click's hidden points come back.
                    dao.setVisibleByDatatableAndCode("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", pointCode, true);
                }
                // Refresh comes once, after both loops, so whatever the notifier updates sees
                // every visibility change from this click together.
                ApplicationController.instance.getServiceRegistry().changeNotifier.refresh();
                owner.dismiss();
                return;
        }
    }
}
