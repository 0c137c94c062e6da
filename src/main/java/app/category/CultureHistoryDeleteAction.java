/*
 * Handles confirmation of deleting one culture-history entry. It drops the entry from the list
 * fragment's items and adapter, deletes its stored culture_history_form record, then posts a
 * FormEvent and a DataChangedEvent on the application event bus so other listeners refresh.
 */
package app.category;

import app.callback2.CultureHistoryItem;
import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.fragments.CultureHistoryListFragment;

public final class CultureHistoryDeleteAction implements SelectionCallback {
    public final CultureHistoryListFragment fragment;
    public final CultureHistoryItem entry;

    public CultureHistoryDeleteAction(CultureHistoryListFragment cultureHistoryListFragment, CultureHistoryItem cultureHistoryItem) {
        this.fragment = cultureHistoryListFragment;
        this.entry = cultureHistoryItem;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper alertDialogWrapper, DialogAction selectionInfo) {
        CultureHistoryListFragment fragment = this.fragment;
        CultureHistoryItem entry = this.entry;
        // The position is read before removal because notifyItemRemoved needs the index the item
        // had, so the adapter removes the matching row.
        int indexOf = fragment.items.indexOf(entry);
        fragment.items.remove(indexOf);
        fragment.adapter.notifyItemRemoved(indexOf);
        // The form metadata is looked up by table name and passed to deleteForm together with the
        // entry's shape id and record id.
        Form formFromTableName = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("culture_history_form");
        ApplicationController.instance.getServiceRegistry().registrations.deleteForm(formFromTableName, entry.shapeId, entry.recordId, true, null);
        FormEvent formEvent = new FormEvent(4, fragment.tableName, Form.Shape.point, entry.recordId);
        com.squareup.otto.Bus eventBus = ApplicationController.eventBus;
        eventBus.post(formEvent);
        eventBus.post(new DataChangedEvent());
    }
}
