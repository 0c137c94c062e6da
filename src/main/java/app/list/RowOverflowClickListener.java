/*
 * Opens the popup menu for one registration row and tries to show item icons. It then shows or
 * hides items according to the adapter's form, the row's visible flag and whether a profile is
 * active. The chosen item is handled by RowMenuItemListener with kind 1, this adapter and the
 * row's RecordDraft.
 */
package app.list;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import app.category.RecordDraft;

public final class RowOverflowClickListener implements View.OnClickListener {
    public final DigithemeRegistrationAdapter fragment;
    public final RecordDraft row;

    public RowOverflowClickListener(DigithemeRegistrationAdapter dataRowAdapter, RecordDraft row) {
        this.fragment = dataRowAdapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        // Force the popup to show the menu item icons
        try {
            // The popup's private mPopup helper is found by reflection and told to force icons.
            // Any failure is swallowed, and the menu then shows without icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        popup.inflate(R.menu.registration_row_menu);

        // Each rule changes only the items it names, so untouched items keep the visibility set in
        // registration_row_menu. Store and share appear only for polyline or polygon forms with no
        // active profile. Edit and delete are never shown again by a later rule, so the order of
        // the rules that hide them does not matter.
        if ((fragment.form.getShape() == Form.Shape.polyline || fragment.form.getShape() == Form.Shape.polygon) && !ApplicationController.hasActiveProfile()) {
            popup.getMenu().findItem(R.id.action_store_file).setVisible(true);
            popup.getMenu().findItem(R.id.action_share_file).setVisible(true);
        }

        if (fragment.form.getShape() == Form.Shape.none) {
            popup.getMenu().findItem(R.id.action_go_to).setVisible(false);
        }

        if ((fragment.form.getShape() == Form.Shape.point && !fragment.form.getTableName().equals("poi_form")) || fragment.form.getShape() == Form.Shape.none) {
            popup.getMenu().findItem(R.id.action_edit).setVisible(false);
        }

        // The graph item needs a polyline with more than two geometry dimensions; a
        // two-dimensional polyline keeps the menu default.
        if ((fragment.form.getGeometryDimensions() > 2) && (fragment.form.getShape() == Form.Shape.polyline)) {
            popup.getMenu().findItem(R.id.action_graph).setVisible(true);
        }

        if (fragment.form.isParent()) {
            popup.getMenu().findItem(R.id.action_display_children).setVisible(true);
        }
        // The media item is changed only when a profile is active and the form is not itself the
        // Media table. In that case it shows unless the form disables media.
        if (ApplicationController.instance.getServiceRegistry().activeProfile != null && !fragment.form.getTableName().equals("Media")) {
            MenuItem displayMediaItem = popup.getMenu().findItem(R.id.action_display_media);
            if(fragment.form.isMediaDisabled()){
                displayMediaItem.setVisible(false);
            }else {
                displayMediaItem.setVisible(true);
            }
        }

        // A row with visible false, or any row of a non-editable form, loses both edit and delete.
        if (row.visible == false || !fragment.form.isEditable()) {
            popup.getMenu().findItem(R.id.action_edit).setVisible(false);
            popup.getMenu().findItem(R.id.action_delete).setVisible(false);
        }

        if (fragment.form.getTableName().equals("poi_form") || fragment.form.getTableName().equals("Media")) {
            popup.getMenu().findItem(R.id.action_schema).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new RowMenuItemListener(1, fragment, row));
        popup.show();
    }
}
