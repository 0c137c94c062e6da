/*
 * Shows the sub-option that fits the checked travel-mode radio button. Bicycle shows the bike type
 * spinner, foot shows the foot type group, and any other choice hides both.
 */
package app.dialog;

import android.view.View;
import android.widget.RadioGroup;

import no.soldetec.norgeskart.R;

public final class TravelModeCheckListener implements RadioGroup.OnCheckedChangeListener {
  public final View rootView;

  public TravelModeCheckListener(View rootView) {
    this.rootView = rootView;
  }


  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Both views are looked up by id on each change, so rootView must contain bikeTypeSpinner and
    // footTypeGroup.
    View view = rootView;
    if (checkedId == R.id.bicycleButton) {
      view.findViewById(R.id.bikeTypeSpinner).setVisibility(View.VISIBLE);
      view.findViewById(R.id.footTypeGroup).setVisibility(View.GONE);
    } else if (checkedId == R.id.footButton) {
      view.findViewById(R.id.footTypeGroup).setVisibility(View.VISIBLE);
      view.findViewById(R.id.bikeTypeSpinner).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.footTypeGroup).setVisibility(View.GONE);
      view.findViewById(R.id.bikeTypeSpinner).setVisibility(View.GONE);
    }
  }
}
