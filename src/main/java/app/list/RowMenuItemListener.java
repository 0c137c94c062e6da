/*
 * Handles popup menu choices for two kinds of rows, chosen by kind: category rows of a
 * DataRowAdapter and registration rows of a DigithemeRegistrationAdapter. host and target are
 * untyped and cast per branch. Kind 0 therefore needs a DataRowAdapter host with a CategoryItem
 * target, and any other kind needs a DigithemeRegistrationAdapter host with a RecordDraft target.
 * Category choices are forwarded to the adapter's MapRowActions handler with the item's index.
 * Registration choices reach the DigiThemeRegListFragment behind the adapter's listener, which
 * either acts directly, opens another activity or panel, shows a dialog, or posts an event.
 */
package app.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.selection.AlertDialogBuilder;
import app.callback2.CallbackDispatcher;
import app.dialog.StoreGpxDialog;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.DigiThemeRegistrationListActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.MyDataActivity;
import no.soldetec.ui.activities.TrackGraphActivity;
import app.dravetra.AppUtil;
import app.category.CategoryItem;
import app.category.DigiThemeRegListFragment;
import app.category.RecordDraft;
import app.category.ServerDeleteEvent;
import app.storage2.TrackDao;
import app.sync.SyncState;

/**
 * Popup menu handler: kind 0 serves category rows, any other kind serves registration rows.
 */
public final class RowMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Selects the branch in onMenuItemClick: 0 for category rows, any other value for registration
     * rows. RowOverflowClickListener passes 1.
     */
    public final int kind;
    public final Object host;
    public final Object target;

    public RowMenuItemListener(int kind, Object host, Object target) {
        this.kind = kind;
        this.host = host;
        this.target = target;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem item) {
        Object target = this.target;
        Object host = this.host;
        switch (this.kind) {
            case 0:
                // Each recognised id makes one handler call with the target's index in rows. If
                // the item is no longer in the list, indexOf gives -1 and that value is passed on
                // unchanged.
                if (item.getItemId() == R.id.action_open_list) {
                    DataRowAdapter dataRowAdapter = (DataRowAdapter) host;
                    dataRowAdapter.handler.onDeleteItem(dataRowAdapter.rows.indexOf((CategoryItem) target));
                } else if (item.getItemId() == R.id.action_edit_category) {
                    DataRowAdapter dataRowAdapter = (DataRowAdapter) host;
                    dataRowAdapter.handler.onLoadArea(dataRowAdapter.rows.indexOf((CategoryItem) target));
                } else if (item.getItemId() == R.id.action_delete_category) {
                    DataRowAdapter dataRowAdapter = (DataRowAdapter) host;
                    dataRowAdapter.handler.onSelectItem(dataRowAdapter.rows.indexOf((CategoryItem) target));
                } else if (item.getItemId() == R.id.action_convert_category) {
                    DataRowAdapter dataRowAdapter = (DataRowAdapter) host;
                    dataRowAdapter.handler.onShowDetails(dataRowAdapter.rows.indexOf((CategoryItem) target));
                }
                // Returns true for every id, including ids that matched nothing.
                return true;
            default:
                // Opens TrackGraphActivity for the record, passing its shapeId as the shapeId
                // extra.
                if (item.getItemId() == R.id.action_graph) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    long shapeId = ((RecordDraft) target).shapeId;
                    Intent intent = new Intent(fragment.getActivity(), TrackGraphActivity.class);
                    intent.putExtra("shapeId", shapeId);
                    fragment.startActivity(intent);
                } else if (item.getItemId() == R.id.action_store_file) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    // shapeIdFilter is set before the dialog opens, so the fragment holds the
                    // chosen record's id while the dialog is up. Point forms use poi_directory and
                    // every other shape uses track_directory.
                    fragment.shapeIdFilter = record.shapeId;
                    StoreGpxDialog.newInstance(fragment.shape == Form.Shape.point ? "poi_directory" : "track_directory", "DigiThemeRegListFrg")
                            .show(fragment.getParentFragmentManager(), "StoreGpxDialog");
                } else if (item.getItemId() == R.id.action_share_file) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    // The track name for the GPX file is read from TrackDao using the filter just
                    // set, so the shared file names the same record.
                    fragment.shapeIdFilter = record.shapeId;
                    fragment.createGpxFile(TrackDao.getInstance().getTrack(fragment.shapeIdFilter).name);
                } else if (item.getItemId() == R.id.action_go_to) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    ((DigiThemeRegListFragment) listener).openItem(record);
                } else if (item.getItemId() == R.id.action_edit) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    // The record is marked viewed before editing starts. Inside MapActivity the
                    // edit opens there directly. Elsewhere, a ServerDeleteEvent built with 1, the
                    // table, the shape, the id and updatedDate is posted through
                    // ApplicationController instead.
                    fragment.markItemViewed(record, true);
                    long shapeId = record.shapeId;
                    long updatedDate = record.updatedDate;
                    if (fragment.getActivity() instanceof MapActivity) {
                        ((MapActivity) fragment.getActivity()).editRegistration(fragment.dataTable, fragment.shape, shapeId, updatedDate);
                    } else {
                        ServerDeleteEvent serverDeleteEvent = new ServerDeleteEvent(1, fragment.dataTable, fragment.shape, Long.valueOf(shapeId), updatedDate);
                        ApplicationController.Companion.post(serverDeleteEvent);
                    }
                } else if (item.getItemId() == R.id.action_schema) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    ((DigiThemeRegListFragment) listener).showItemDetails((RecordDraft) target);
                } else if (item.getItemId() == R.id.action_delete) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    SyncState syncState;
                    // The server wording is used only when no profile is active and the record has
                    // a non-null sync style other than LOCAL_ONLY. For example, a LOCAL_ONLY
                    // record, or any record while a profile is active, gets the plain delete
                    // question.
                    int messageId = (ApplicationController.instance.getServiceRegistry().activeProfile == null && (syncState = record.style) != null && syncState != SyncState.LOCAL_ONLY) ? R.string.do_you_want_to_delete_selected_object_on_server : R.string.do_you_want_to_delete_selected_object;
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.getActivity());
                    alertDialogBuilder.setMessage(messageId);
                    // The dialog cannot be cancelled with back or by touching outside it, so it
                    // closes only through Yes or No. Yes hands the fragment and the record to a
                    // CallbackDispatcher.
                    alertDialogBuilder.cancelable = false;
                    alertDialogBuilder.canceledOnTouchOutside = false;
                    alertDialogBuilder.setPositiveButton(R.string.yes);
                    alertDialogBuilder.positiveCallback = new CallbackDispatcher(24, fragment, record);
                    alertDialogBuilder.setNegativeButton(R.string.no);
                    alertDialogBuilder.negativeCallback = new com.google.android.material.navigation.j_2(fragment, 21);
                    alertDialogBuilder.show();
                } else if (item.getItemId() == R.id.action_display_children) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    long shapeId = record.shapeId;
                    long updatedDate = record.updatedDate;
                    // Outside MapActivity the children open in MyDataActivity with request code 3,
                    // carrying the table, the record's shapeId as parentLocalId and its
                    // updatedDate as parentSchemaId. MapActivity shows them in place instead.
                    if (!(fragment.getActivity() instanceof MapActivity)) {
                        Intent intent = new Intent(fragment.getActivity(), MyDataActivity.class);
                        intent.putExtra("parentDataTable", fragment.dataTable);
                        intent.putExtra("parentLocalId", shapeId);
                        intent.putExtra("parentSchemaId", updatedDate);
                        fragment.startActivityForResult(intent, 3);
                    } else {
                        ((MapActivity) fragment.getActivity()).showChildRegistrations(fragment.dataTable, shapeId, updatedDate, false);
                    }
                } else if (item.getItemId() == R.id.action_display_media) {
                    DigithemeRegistrationListener listener = ((DigithemeRegistrationAdapter) host).listener;
                    RecordDraft record = (RecordDraft) target;
                    DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) listener;
                    // Media lists are keyed by the record's updatedDate as parentSchemaId, with
                    // parentLocalId fixed at -1. Both paths pass the same DataTable,
                    // parentDataTable and Title values.
                    long updatedDate = record.updatedDate;
                    if (fragment.getActivity() instanceof MapActivity) {
                        MapActivity mapActivity = (MapActivity) fragment.getActivity();
                        String dataTable = fragment.dataTable;
                        Intent intent = new Intent(mapActivity, DigiThemeRegistrationListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("DataTable", "Media");
                        bundle.putString("parentDataTable", dataTable);
                        bundle.putLong("parentLocalId", -1L);
                        bundle.putLong("parentSchemaId", updatedDate);
                        bundle.putString("Title", mapActivity.getResources().getString(R.string.media_files));
                        intent.putExtras(bundle);
                        // Within MapActivity the list fragment opens in a panel, with panel
                        // argument 6, rather than in a new activity; the extras travel as a Bundle
                        // on the intent.
                        AppUtil.openFragmentInPanel(mapActivity, DigiThemeRegListFragment.class, intent, 6, false);
                    } else {
                        Intent intent = new Intent(fragment.getActivity(), DigiThemeRegistrationListActivity.class);
                        intent.putExtra("DataTable", "Media");
                        intent.putExtra("parentDataTable", fragment.dataTable);
                        intent.putExtra("parentLocalId", -1L);
                        intent.putExtra("parentSchemaId", updatedDate);
                        intent.putExtra("Title", fragment.getString(R.string.media_files));
                        fragment.startActivityForResult(intent, 3);
                    }
                }
                // Every registration branch, whether an id matched or not, reports the click as
                // handled.
                return true;
        }
    }
}
