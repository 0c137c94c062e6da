/*
 * Turns two-finger pinches and zoom-button presses into a running scale and translation for the
 * map view, then settles them on a whole zoom level. onTouchEvent tracks the fingers as a
 * bottom-left and a top-right corner point and multiplies scale by each span ratio. It re-centres
 * through interpolatePoints, which writes into the shared current transform that is then posted to
 * the UI thread. When a pinch ends, or zoomIn or zoomOut is called, a ZoomAnimator posted on
 * handler every 40 ms steps the same fields until the target level is reached. The state field
 * gates all of this: 1 is idle, 2 a pinch past its threshold, 3 settling after a pinch, and 4 a
 * button zoom.
 */
package app.map.gesture;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import compat.reflect.MultiTouchReflection;
import no.soldetec.ui.views.map.MapView;

public final class MapZoomController
{
  public com.google.android.material.navigation.j_2 uiUpdater;
  public PointF center;
  /**
   * Gesture scale, multiplied by each span ratio; at baseScale the current zoom level shows
   * unchanged.
   */
  public float scale;
  public float unitScale;
  /**
   * Set by applyZoomFactor to unitScale * densityScale * zoomFactor; zoom deltas are measured as
   * log2 of the transform's scale divided by this.
   */
  public float baseScale;
  public float zoomFactor;
  public int state;
  /**
   * A pinch starts only after the span differs from its first value by more than twice this, so 10
   * needs a change above 20 px.
   */
  public int pinchThreshold;
  public MapView mapView;
  public Handler handler;
  public HandlerThread handlerThread;
  public ZoomAnimator animator;
  public com.bumptech.glide.ZoomTransform pendingTransform;
  public com.bumptech.glide.ZoomTransform currentTransform;
  public PointF firstPoint;
  public PointF secondPoint;
  /**
   * Span of the first multi-touch move; 0 means not yet measured, and any non-move event resets
   * it.
   */
  public float startSpan;
  public PointF savedFirstPoint;
  public PointF savedSecondPoint;
  /**
   * Span at the last applied step; the next scale factor is the new span divided by this.
   */
  public float lastSpan;
  public PointF tempFirstPoint;
  public PointF tempSecondPoint;
  public float densityScale;
  /**
   * Span at which the last update was applied; changes of 5 px or less from it are ignored.
   */
  public float lastSpanChecked;
  public boolean animating;
  public boolean frozen;
  
  /**
   * Builds a new transform that keeps the visible rect's centre fixed, using the translation c +
   * (0 - c) * s. For example, centre (500, 400) at scale 2 gives (-500, -400), and (500, 400) * 2
   * + (-500, -400) lands back on (500, 400). The transform is flagged with isBusy() and becomes
   * both the current and the pending one.
   */
  public final com.bumptech.glide.ZoomTransform applyScale(float scale)
  {
    this.scale = scale;
    Rect visibleRect = this.mapView.getVisibleRect();
    this.center = new PointF(visibleRect.centerX() + (0 - visibleRect.centerX()) * this.scale, visibleRect.centerY() + (0 - visibleRect.centerY()) * this.scale);
    Matrix matrix = new Matrix();
    matrix.postScale(this.scale, this.scale);
    matrix.postTranslate(this.center.x, this.center.y);
    Float scaling = Float.valueOf(this.scale);
    Point position = new Point((int)this.center.x, (int)this.center.y);
    this.currentTransform = new com.bumptech.glide.ZoomTransform(scaling, position, matrix);
    this.currentTransform.e = isBusy();
    this.pendingTransform = this.currentTransform;
    return this.currentTransform;
  }
  
  /**
   * Re-centres after a scale step: each finger's offset from the old centre is scaled by factor
   * and re-anchored at the finger's new position, and the new centre is the midpoint of the two
   * results. While frozen or animating, it instead keeps the visible rect's centre fixed, as
   * applyScale does. The current transform's matrix, scale and position are then rewritten in
   * place, so any holder of that object sees the change.
   */
  public final void interpolatePoints(PointF first, PointF second, float factor)
  {
    if ((!this.frozen) && (!this.animating))
    {
      this.tempFirstPoint.x = (float)((this.center.x - this.savedFirstPoint.x) * (double)factor + first.x);
      this.tempFirstPoint.y = (float)((this.center.y - this.savedFirstPoint.y) * (double)factor + first.y);
      this.tempSecondPoint.x = (float)((this.center.x - this.savedSecondPoint.x) * (double)factor + second.x);
      this.tempSecondPoint.y = (float)((this.center.y - this.savedSecondPoint.y) * (double)factor + second.y);
      this.center.x = ((this.tempFirstPoint.x + this.tempSecondPoint.x) * 0.5F);
      this.center.y = ((this.tempFirstPoint.y + this.tempSecondPoint.y) * 0.5F);
    }
    else
    {
      Rect visibleRect = this.mapView.getVisibleRect();
      this.center.x = (visibleRect.centerX() + (0 - visibleRect.centerX()) * this.scale);
      this.center.y = (visibleRect.centerY() + (0 - visibleRect.centerY()) * this.scale);
    }
    // The transform must exist before it can be updated in place; applyScale creates one.
    if (this.currentTransform == null)
    {
      this.currentTransform = applyScale(this.scale);
    }
    ((Matrix) this.currentTransform.h).reset();
    ((Matrix) this.currentTransform.h).postScale(this.scale, this.scale);
    ((Matrix) this.currentTransform.h).postTranslate(this.center.x, this.center.y);
    this.currentTransform.f = this.scale;
    Point position = (Point) this.currentTransform.g;
    position.x = (int)this.center.x;
    position.y = (int)this.center.y;
  }
  
  public static float distance(PointF a, PointF b)
  {
    float dx = b.x - a.x;
    float dy = b.y - a.y;
    return (float)Math.sqrt(dy * dy + dx * dx);
  }
  
  /**
   * Only state 1 counts as idle; every other state means a gesture or animation is in progress.
   */
  public final boolean isBusy()
  {
    return this.state != 1;
  }
  
  /**
   * Multi-pointer moves update the pinch and return early. Every other event, including a finger
   * lifting, falls through to the end step that settles an active pinch. Touch is ignored while a
   * button zoom (state 4) or settling animation (state 3) runs.
   */
  public final void onTouchEvent(MotionEvent event)
  {
    if ((this.state == 4) || (this.state == 3)) {
      return;
    }
    // Any action but a move restarts the pinch-threshold measurement.
    if (event.getAction() != MotionEvent.ACTION_MOVE) {
      this.startSpan = 0.0F;
    }
    // the pointer count is read via reflection; without it no multi-touch handling takes place
    Method getPointerCount = MultiTouchReflection.getPointerCountMethod;
    multiTouch:
    {
      if (getPointerCount != null)
      {
        int pointerCount;
        try
        {
          pointerCount = (Integer) getPointerCount.invoke(event);
        }
        catch (Exception e)
        {
          Log.e("MotionEvent", "Error when calling getPointerCount, API > 4", e);
          break multiTouch;
        }
        if ((pointerCount > 1) && (event.getAction() == MotionEvent.ACTION_MOVE))
        {
          boolean b = isBusy();
          // While idle this only measures the span; the pinch begins once the span has grown or
          // shrunk past the threshold.
          if (!b)
          {
            float x1 = MultiTouchReflection.getX(event, 0);float x2 = MultiTouchReflection.getX(event, 1);
            float y1 = MultiTouchReflection.getY(event, 0);float y2 = MultiTouchReflection.getY(event, 1);
            
            // The fingers are normalised to a bottom-left point (min x, max y) and a top-right
            // point (max x, min y), so it does not matter which finger is which.
            this.firstPoint.x = Math.min(x1, x2);
            this.firstPoint.y = Math.max(y1, y2);
            this.secondPoint.x = Math.max(x1, x2);
            this.secondPoint.y = Math.min(y1, y2);
            
            this.savedFirstPoint.set(this.firstPoint);
            this.savedSecondPoint.set(this.secondPoint);
            
            float span = distance(this.firstPoint, this.secondPoint);
            this.lastSpan = span;
            if (this.startSpan == 0.0F)
            {
              this.startSpan = span;
            }
            else
            {
              float factorFromStart = Math.abs(span - this.startSpan);
              // Example: with pinchThreshold 10 and a start span of 200, the pinch starts at a
              // span above 220 or below 180, and its first frame is posted at baseScale with mode
              // 0.
              if (factorFromStart > this.pinchThreshold * 2)
              {
                this.state = 2;
                System.currentTimeMillis();
                applyScale(this.baseScale);
                ((MapView) this.uiUpdater.f).mapActivity.runOnUiThread(new ViewUpdateTask(this.uiUpdater, this.currentTransform, 0));
              }
            }
          }
          else
          {
            float x1 = MultiTouchReflection.getX(event, 0);float x2 = MultiTouchReflection.getX(event, 1);
            float y1 = MultiTouchReflection.getY(event, 0);float y2 = MultiTouchReflection.getY(event, 1);
            float minX = Math.min(x1, x2);float maxY = Math.max(y1, y2);
            float maxX = Math.max(x1, x2);float minY = Math.min(y1, y2);
            // when the fingers come too close, lock the edge that was moved
            if ((!this.edgeLocked) && ((maxX - minX < 30.0F) || (maxY - minY < 30.0F)))
            {
              // A side is locked when its finger has moved inward more than 30 px since its
              // coordinate was stored; the event is then dropped without a scale step.
              if (minX - this.firstPoint.x > 30.0F) {
                this.edgeLocked = true;
                this.lockedLeft = true;
              } else if (this.firstPoint.y - maxY > 30.0F) {
                this.edgeLocked = true;
                this.lockedBottom = true;
              } else if (this.secondPoint.x - maxX > 30.0F) {
                this.edgeLocked = true;
                this.lockedRight = true;
              } else if (minY - this.secondPoint.y > 30.0F) {
                this.edgeLocked = true;
                this.lockedTop = true;
              }
              if (this.edgeLocked) {
                return;
              }
            }
            else if ((this.edgeLocked) && (maxX - minX > 30.0F) && (maxY - minY > 30.0F))
            {
              // Both extents are wider than 30 px again, so all four sides follow the fingers once
              // more.
              this.edgeLocked = false;
              this.lockedLeft = false;
              this.lockedBottom = false;
              this.lockedRight = false;
              this.lockedTop = false;
            }
            // A locked side keeps its stored coordinate, so the span and centre do not jump while
            // the fingers overlap.
            if (!this.lockedLeft) {
              this.firstPoint.x = minX;
            }
            if (!this.lockedBottom) {
              this.firstPoint.y = maxY;
            }
            if (!this.lockedRight) {
              this.secondPoint.x = maxX;
            }
            if (!this.lockedTop) {
              this.secondPoint.y = minY;
            }
            float span = distance(this.firstPoint, this.secondPoint);
            float factorFromStart = Math.abs(span - this.lastSpanChecked);
            // For example, lastSpan 200 and span 220 give a factor of 1.1, so scale grows by ten
            // percent.
            if (factorFromStart > 5.0F)
            {
              float factor = span / this.lastSpan;
              this.scale = (this.scale * factor);
              interpolatePoints(this.firstPoint, this.secondPoint, factor);
              
              this.lastSpanChecked = span;
              
              // The current transform's parts are copied into the pending one, which is posted to
              // the UI thread with mode 1.
              com.bumptech.glide.ZoomTransform pending = this.pendingTransform;
              pending.e = this.currentTransform.e;
              pending.h = (Matrix) this.currentTransform.h;
              pending.f = (Float) this.currentTransform.f;
              pending.g = (Point) this.currentTransform.g;
              
              ((MapView) this.uiUpdater.f).mapActivity.runOnUiThread(new ViewUpdateTask(this.uiUpdater, this.pendingTransform, 1));
              
              // The new span and corner points become the baseline for the next factor and
              // interpolation.
              this.lastSpan = span;
              this.savedFirstPoint.set(this.firstPoint);
              this.savedSecondPoint.set(this.secondPoint);
            }
          }
          return;
        }
      }
    }
    // End of a pinch: switch to settling and animate toward the nearest whole zoom level, with
    // zoomDelta starting at the zoom already shown.
    if (this.state == 2)
    {
      Object rawCenter = this.currentTransform.g;
      ZoomAnimator animator = this.animator;
      MapZoomController owner = animator.owner;
      owner.state = 3;
      
      animator.zoomDelta = ((float)(Math.log((Float) owner.currentTransform.f / owner.baseScale) / Math.log(2.0D)));
      animator.byFactor = false;
      animator.running = false;
      double targetZoom = owner.computeZoomLevel();
      animator.targetZoom = targetZoom;
      // computeZoomLevel gives -1 only when no scale is known, and then no animation is started.
      if (targetZoom != -1.0D)
      {
        Math.pow(2.0D, targetZoom - owner.mapView.getZoom());
        if (animator.targetZoom < owner.mapView.getZoom()) {
          // step moves zoomDelta toward the target, while the sign of stepScale decides whether
          // the corner points spread apart or close together.
          animator.step = -0.1F;
        } else {
          animator.step = 0.1F;
        }
        if (animator.targetZoom > owner.mapView.getZoom()) {
          animator.stepScale = (animator.initialStep * 1.0F);
        } else {
          animator.stepScale = (-animator.initialStep * 1.0F);
        }
        // Angle of the pinch diagonal, in the range 0 to pi/2 because both differences are
        // non-negative; dx and dy split stepScale along it.
        float angle = (float)Math.atan((owner.firstPoint.y - owner.secondPoint.y) / (owner.secondPoint.x - owner.firstPoint.x));
        
        animator.dx = ((float)(Math.cos(angle) * animator.stepScale));
        animator.dy = ((float)(Math.sin(angle) * animator.stepScale));
        owner.handler.postDelayed(animator, 40L);
      }
    }
  }
  
  /**
   * Starts or extends an animated one-level zoom-in. From any other state, it switches to state 4,
   * targets the current zoom + 1, shows baseScale at once and posts the animator after 40 ms.
   * While state 4 is already active, each call raises the target by one, up to the maximum level.
   * byFactor makes the animator scale directly instead of moving the corner points.
   */
  public final void zoomIn()
  {
    this.animator.running = false;
    this.animator.byFactor = true;
    this.animator.step = 0.1F;
    MapZoomController owner = this.animator.owner;
    if (owner.state == 4)
    {
      if (this.animator.targetZoom < owner.mapView.getMaxZoomLevel())
      {
        this.animator.targetZoom += 1.0D;
      }
    }
    else
    {
      owner.state = 4;
      this.animator.zoomDelta = 0.0F;
      this.animator.targetZoom = (owner.mapView.getZoom() + 1);
      
      com.bumptech.glide.ZoomTransform transform = owner.applyScale((float)Math.pow(2.0D, this.animator.zoomDelta) * owner.baseScale);
      
      ((MapView) owner.uiUpdater.f).mapActivity.runOnUiThread(new ViewUpdateTask(owner.uiUpdater, transform, 0));
      owner.handler.postDelayed(this.animator, 40L);
    }
  }
  
  /**
   * Mirrors zoomIn with step -0.1, lowering the target by one per call down to the minimum level.
   */
  public final void zoomOut()
  {
    this.animator.running = false;
    this.animator.byFactor = true;
    this.animator.step = -0.1F;
    MapZoomController owner = this.animator.owner;
    if (owner.state == 4)
    {
      if (this.animator.targetZoom > owner.mapView.getMinZoomLevel())
      {
        this.animator.targetZoom -= 1.0D;
      }
    }
    else
    {
      owner.state = 4;
      this.animator.zoomDelta = 0.0F;
      this.animator.targetZoom = (owner.mapView.getZoom() - 1);
      
      com.bumptech.glide.ZoomTransform transform = owner.applyScale((float)Math.pow(2.0D, this.animator.zoomDelta) * owner.baseScale);
      
      ((MapView) owner.uiUpdater.f).mapActivity.runOnUiThread(new ViewUpdateTask(owner.uiUpdater, transform, 0));
      owner.handler.postDelayed(this.animator, 40L);
    }
  }
  
  /**
   * Maps the transform's scale over baseScale to a whole zoom level, clamped to the view's range.
   * A change between 0.1 and 1 level counts as a full level, so a ratio of 1.5 (log2 0.585) gives
   * zoom + 1. Otherwise the log is rounded: a ratio of 0.95 (-0.074) keeps the level and a ratio
   * of 3 (1.585) adds 2.
   */
  public final int computeZoomLevel()
  {
    if ((this.currentTransform != null) && ((Float) this.currentTransform.f != null))
    {
      double zoomLevelScale = Math.log((Float) this.currentTransform.f / this.baseScale) / Math.log(2.0D);
      int newZoom;
      if ((zoomLevelScale > 0.1D) && (zoomLevelScale < 1.0D)) {
        newZoom = this.mapView.getZoom() + 1;
      } else if ((zoomLevelScale < -0.1D) && (zoomLevelScale > -1.0D)) {
        newZoom = this.mapView.getZoom() - 1;
      } else {
        newZoom = this.mapView.getZoom() + (int)Math.round(zoomLevelScale);
      }
      if (newZoom > this.mapView.getMaxZoomLevel()) {
        newZoom = this.mapView.getMaxZoomLevel();
      } else if (newZoom < this.mapView.getMinZoomLevel()) {
        newZoom = this.mapView.getMinZoomLevel();
      }
      return newZoom;
    }
    return -1;
  }
  
  /**
   * Side locks for a pinch whose fingers come within 30 px of each other, set and cleared in
   * onTouchEvent.
   */
  public boolean lockedTop;
  public boolean lockedBottom;
  public boolean lockedLeft;
  public boolean lockedRight;
  public boolean edgeLocked;
  
  /**
   * For example, unitScale 1, densityScale 2 and factor 1.5 give baseScale 3; the returned
   * transform sits exactly at it, which is a zoom delta of 0.
   */
  public final com.bumptech.glide.ZoomTransform applyZoomFactor(float zoomFactor)
  {
    this.zoomFactor = zoomFactor;
    this.baseScale = (this.unitScale * this.densityScale * zoomFactor);
    return applyScale(this.baseScale);
  }
}
