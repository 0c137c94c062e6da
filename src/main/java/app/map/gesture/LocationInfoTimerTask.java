/*
 * Bridges a java.util.Timer to the view: each run on the Timer's thread sends message 0 to the
 * view's message handler, which handles it on the handler's own thread.
 */
package app.map.gesture;

import java.util.TimerTask;

import no.soldetec.ui.views.map.LocationInfoViewOpaque;

public final class LocationInfoTimerTask
  extends TimerTask
{
  public final LocationInfoViewOpaque view;
  
  public LocationInfoTimerTask(LocationInfoViewOpaque paramLocationInfoViewOpaque)
  {
    this.view = paramLocationInfoViewOpaque;
  }
  
  @Override
  public final void run()
  {
    this.view.messageHandler.sendEmptyMessage(0);
  }
}
