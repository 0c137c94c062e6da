/*
 * Click handler for the map scaler, with its behaviour fixed by the action code given at
 * construction. Action 0 hides the scaler. Any other value resets both the slider and the map
 * view's permanent scale factor to 1.
 */
package app.map.gesture;

import android.view.View;

import no.soldetec.ui.views.map.MapScalerView;

public final class MapScalerClickListener implements View.OnClickListener
{
  public final int action;
  public final MapScalerView scaler;

  public MapScalerClickListener(MapScalerView scaler, int action)
  {
    this.action = action;
    this.scaler = scaler;
  }

  @Override
  public final void onClick(View view)
  {
    switch (action)
    {
      case 0:
        scaler.mapActivity.setScalerVisible(false);
        break;
      default:
        scaler.scalingSlider.setValue(1.0F);
        scaler.mapView.setPermanentScaleFactor(1.0F);
        break;
    }
  }
}
