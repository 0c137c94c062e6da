/*
 * Backs the drawer's ListView with two lists of entries: items, which are shown, and removedItems,
 * which holds entries hidden by id so they can be shown again later. Entries are appended in build
 * order, and showItem puts a restored entry back before the first shown entry with a larger id, so
 * shown rows stay in id order when ids were added in ascending order. Each successful hide or show
 * notifies the list view. Only DrawerItem rows report as enabled, so dividers cannot be clicked.
 */
package app.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public final class DrawerAdapter extends BaseAdapter {
    public ArrayList items;
    public ArrayList removedItems;
    public Context context;

    public final long addItem(DrawerEntry item) {
        this.items.add(item);

        return item.id;
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Finds the first shown entry with the given id; an unknown or already hidden id leaves both
     * lists unchanged and sends no change notice.
     */
    public final void hideItem(long id) {
        ArrayList items = this.items;

        Iterator iter = items.iterator();

        DrawerEntry item;
        do {
            if (!iter.hasNext()) {
                item = null;

                break;
            }

            item = (DrawerEntry) iter.next();

        } while (item.id != id);

        if (item != null) {
            this.removedItems.add(item);
            items.remove(item);

            this.notifyDataSetChanged();
        }
    }

    public final void showItem(long id) {
        ArrayList removedItems = this.removedItems;

        DrawerEntry removedItem;
        Iterator iter = removedItems.iterator();

        do {
            if (!iter.hasNext()) {
                removedItem = null;

                break;
            }

            removedItem = (DrawerEntry) iter.next();
        } while (removedItem.id != id);

        if (removedItem != null) {
            // Example: with shown ids 1, 2, 4 and 3 being restored, counter stops at index 2 where
            // 4 > 3, giving 1, 2, 3, 4; if no larger id exists the entry is appended.
            int counter = 0;

            // Re-insert in id order
            while (true) {
                ArrayList items = this.items;

                if (counter >= items.size()) {
                    items.add(removedItem);

                    break;
                }

                if (removedItem.id < ((DrawerEntry) (items.get(counter))).id) {
                    items.add(counter, removedItem);

                    break;
                }

                counter++;
            }

            removedItems.remove(removedItem);

            this.notifyDataSetChanged();
        }
    }

    public DrawerAdapter() {
        super();
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        return ((DrawerEntry) (this.items.get(position))).id;
    }

    public final int getItemViewType(int position) {
        return ((DrawerEntry) (this.items.get(position))).getViewType();
    }

    public final View getView(int position, View view, ViewGroup viewGroup) {
        return ((DrawerEntry) this.items.get(position)).createView(this.context, view);
    }

    public final int getViewTypeCount() {
        // Must cover every getViewType value: dividers return 0 and items return 1.
        return 2;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final boolean isEnabled(int position) {
        DrawerEntry item = (DrawerEntry) this.items.get(position);
        item.getClass();

        return item instanceof DrawerItem;
    }
}
