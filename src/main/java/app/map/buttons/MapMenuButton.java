/*
 * A map button that turns actions chosen from its menu into dialogs on the map activity. On
 * refresh it shows or hides itself according to its hidden flag. onStart, onStop and onResume do
 * nothing, so after hidden changes, refresh must be called again before the visibility follows.
 */
package app.map.buttons;

import android.content.Context;
import android.view.View;

import no.soldetec.norgeskart.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

import app.map2.ButtonLifecycle;
import app.mapbuttons.ActionSelectListener;

public final class MapMenuButton extends BaseActionButton implements ButtonLifecycle, ActionSelectListener {
    public boolean hidden;
    public MapActivity mapActivity;
    public FloatingActionMenu menu;

    public MapMenuButton(Context context) {
        super(context);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onActionSelected(int action) {
        // Action codes are 0 for upload, 1 for export and 2 for download; any other code does
        // nothing. Each handled action opens its dialog and then calls setReadOnlyMode with this
        // button and false.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    this.mapActivity.showDownloadMapDialog();
                    this.mapActivity.setReadOnlyMode(this, false);
                    return;
                }
                return;
            }
            this.mapActivity.showExportDialog(false);
            this.mapActivity.setReadOnlyMode(this, false);
            return;
        }
        this.mapActivity.showUploadDialog();
        this.mapActivity.setReadOnlyMode(this, false);
    }

    @Override
    public final void refresh() {
        if (this.hidden) {
            // Gone, so a hidden button takes no layout space.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void release() {
        // After release, onActionSelected would dereference a null activity, so no action may
        // arrive once this has run.
        this.mapActivity = null;
    }
}
