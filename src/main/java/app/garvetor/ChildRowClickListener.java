/*
 * Forwards a family row click to the adapter's FamilyRowListener. Action 0 reports a delete. Any
 * other action reports the checkbox's new checked state, so in that case the clicked view must be
 * a CheckBox.
 */
package app.garvetor;

import android.view.View;
import android.widget.CheckBox;

public final class ChildRowClickListener implements View.OnClickListener {

    public final int action;
    public final FamilyRowAdapter listener;
    public final int position;

    public ChildRowClickListener(FamilyRowAdapter listener, int position, int action) {
        this.action = action;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                listener.listener.onDeleteClicked(position);
                break;

            default:
                listener.listener.onCheckedChanged(position, ((CheckBox) v).isChecked());
                break;
        }
    }
}
