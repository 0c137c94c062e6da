package app.dialog;

import android.view.View;
import android.widget.RadioGroup;

import no.soldetec.norgeskart.R;

/**
 * Shows the bike type choice while "bicycle" is checked and the foot type choice while "foot" is
 * checked, in the directions dialog whose view it is given.
 */
public final class TransportTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final View view;

    public TransportTypeCheckListener(View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The buttons are in the order car, bicycle, foot
        int index = group.indexOfChild(group.findViewById(checkedId));
        view.findViewById(R.id.bikeTypeSpinner).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.footTypeGroup).setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }
}
