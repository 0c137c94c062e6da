/*
 * Reacts to map animation events for the opaque location-info view. When an animation starts, it
 * sets the placeholder and crosshair coordinate text to a fixed colour and drops any pending
 * height work. When one ends, it asks for a height update if the view is visible.
 */
package app.map.gesture;

import android.view.View;

import no.soldetec.ui.views.map.LocationInfoViewOpaque;

public final class LocationInfoFader
  implements MapStateListener
{
  public final LocationInfoViewOpaque view;
  
  public LocationInfoFader(LocationInfoViewOpaque paramLocationInfoViewOpaque)
  {
    this.view = paramLocationInfoViewOpaque;
  }
  
  @Override
  public final void onAnimationEnd()
  {
    if (this.view.getVisibility() == View.VISIBLE) {
      LocationInfoViewOpaque.updateHeightRequest(this.view);
    }
  }
  
  @Override
  public final void onAnimationStart()
  {
    this.view.placeholderView.setTextColor(-3355444);
    this.view.crosshairCoordinateView.setTextColor(-3355444);
    // Passing null removes every pending callback and message on the height handler, so no queued
    // height update runs during the animation.
    this.view.heightHandler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public final void onMapChanged() {}
}
