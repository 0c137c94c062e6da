/*
 * Runnable, reposted on the controller's handler every 40 ms, that advances a zoom animation one
 * step per run and then finishes it. In factor mode, used by the zoom buttons, it adds step to
 * zoomDelta and applies baseScale * 2^zoomDelta. After a pinch, it instead moves the controller's
 * two corner points by dx and dy until the scale reached passes zoomDelta. Once zoom + zoomDelta
 * reaches targetZoom, it returns the controller to idle and posts a map refresh.
 */
package app.map.gesture;

import no.soldetec.ApplicationController;
import no.soldetec.ui.views.map.MapView;

public final class ZoomAnimator
  implements Runnable
{
  public final MapZoomController owner;
  public boolean running;
  public boolean byFactor;
  public final float initialStep;
  public float stepScale;
  public float step;
  public float zoomDelta;
  public float dx;
  public float dy;
  public double targetZoom;
  
  @Override
  public final void run()
  {
    if (!this.byFactor)
    {
      this.zoomDelta += this.step;
      // The pinch target delta is clamped so it never steps past targetZoom: at zoom 10 with
      // target 12, a zoomDelta of 1.95 plus 0.1 becomes exactly 2.
      if ((this.step < 0.0F) && (this.owner.mapView.getZoom() + this.zoomDelta <= this.targetZoom)) {
        this.zoomDelta = ((float)(this.targetZoom - this.owner.mapView.getZoom()));
      } else if ((this.step > 0.0F) && (this.owner.mapView.getZoom() + this.zoomDelta >= this.targetZoom)) {
        this.zoomDelta = ((float)(this.targetZoom - this.owner.mapView.getZoom()));
      }
      float currentZoomDelta;
      // move the two virtual pinch points until the reached zoom passes the target delta
      do
      {
        // With positive dx and dy the bottom-left point moves left and down and the top-right
        // point moves right and up, widening the span; a negative stepScale narrows it.
        this.owner.firstPoint.x -= this.dx;
        this.owner.firstPoint.y += this.dy;
        this.owner.secondPoint.x += this.dx;
        this.owner.secondPoint.y -= this.dy;
        float newSpan = MapZoomController.distance(this.owner.firstPoint, this.owner.secondPoint);
        float factor = newSpan / this.owner.lastSpan;
        this.owner.scale = (this.owner.scale * factor);
        this.owner.interpolatePoints(this.owner.firstPoint, this.owner.secondPoint, factor);
        this.owner.lastSpan = newSpan;
        this.owner.savedFirstPoint.set(this.owner.firstPoint);
        this.owner.savedSecondPoint.set(this.owner.secondPoint);
        currentZoomDelta = (float)(Math.log((Float) this.owner.currentTransform.f / this.owner.baseScale) / Math.log(2.0D));
      }
      while (((this.step > 0.0F) && (currentZoomDelta <= this.zoomDelta)) || ((this.step < 0.0F) && (currentZoomDelta >= this.zoomDelta)));
    }
    else
    {
      this.zoomDelta += this.step;
      
      this.owner.applyScale((float)Math.pow(2.0D, this.zoomDelta) * this.owner.baseScale);
    }
    // Continues while running is false and zoom + zoomDelta has not yet reached targetZoom in the
    // step's direction; a button zoom from 10 to 11 needs about ten runs of 0.1.
    if ((!this.running) && ((((this.step >= 0.0F) || (!(this.owner.mapView.getZoom() + this.zoomDelta <= this.targetZoom))) && ((this.step <= 0.0F) || (!(this.owner.mapView.getZoom() + this.zoomDelta >= this.targetZoom)))))) {
      com.google.android.material.navigation.j_2 uiUpdater = this.owner.uiUpdater;
      ((MapView) uiUpdater.f).mapActivity.runOnUiThread(new ViewUpdateTask(uiUpdater, this.owner.currentTransform, 1));
      this.owner.handler.postDelayed(this, 40L);
    } else {
      // The transform is no longer marked busy and the controller goes back to state 1; the
      // previous state and the zoom direction are passed to the refresh.
      this.owner.currentTransform.e = false;
      int state = this.owner.state;
      this.owner.state = 1;
      if (this.step < 0.0F) {
        // After a zoom-out, zoomFactor returns to 1, but baseScale keeps its value until
        // applyZoomFactor runs.
        this.owner.zoomFactor = 1.0F;
      }
      com.google.android.material.navigation.j_2 uiUpdater = this.owner.uiUpdater;
      boolean animating = this.owner.animating;
      boolean zoomedIn = this.step > 0.0F;
      System.currentTimeMillis();
      MapView mapView = (MapView) uiUpdater.f;
      // The refresh is posted only once the map activity reports the map as ready.
      if (mapView.mapActivity.mapReady) {
        mapView.mapActivity.runOnUiThread(new MapRefreshRunnable(uiUpdater, state, animating, zoomedIn));
      }
    }
  }
  
  public ZoomAnimator(MapZoomController owner)
  {
    this.owner = owner;
    this.running = false;
    this.byFactor = false;
    // Corner-point step in pixels: 5 at 160 dpi, shrinking with density, so 320 dpi gives 2.5.
    this.initialStep = (5.0F / (ApplicationController.instance.getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160.0F));
    this.stepScale = this.initialStep;
    this.step = 0.1F;
    this.zoomDelta = 0.0F;
    this.dx = 0.0F;
    this.dy = 0.0F;
  }
}
