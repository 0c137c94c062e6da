/*
 * Draws POI markers and count circles for clusters on the map canvas, and resolves taps against
 * them. onAttach reads the cluster threshold and POI visibility from preferences, connects the
 * ClusterWorker to the marker store and the map view, and starts it on its own thread; dispose
 * interrupts that thread and removes the listener. Each draw call queues work for the worker: a
 * full reset when the position changed, otherwise the added and removed quad keys. drawClusters
 * then paints the buckets held in clusterBuckets. findHits walks the same buckets and reuses the
 * mapScale stored by the last draw call.
 */
package app.map.overlay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import app.cluster.ClusterMessage;
import app.cluster.ClusterNode;
import app.cluster.ClusterRequest;
import app.cluster.ClusterWorker;
import app.map.buttons.MapEventListener;
import app.geometry.Coordinate;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.ui.views.map.MapView;
import app.markers.Poi;
import app.markers.PoiController;
import threading.WorkerThread;
import app.track.TrackManager;
import com.bumptech.glide.ZoomTransform;
import com.google.android.material.bottomappbar.b_2;

/**
 * <p>
 * ClusterOverlay class.
 * </p>
 */
public final class ClusterOverlay implements Overlay {

  /**
   * Hit tolerance for taps before scaling; findHits divides it by the mapScale value.
   */
  public int baseRadius;
  /**
   * Upward shift passed to drawMarker for the hover marker only, so it sits above its point.
   */
  public int verticalOffset;

  public MapEventListener listener;
  public MapView mapView;
  public PoiController markerStore;
  public ClusterWorker clusterWorker;

  /**
   * Its f value is cast to a ConcurrentHashMap whose values are ClusterNode buckets, which both
   * drawClusters and findHits enumerate.
   */
  public b_2 clusterBuckets;

  public Paint fillPaint;
  public Paint innerCirclePaint;
  public Paint outerCirclePaint;
  /**
   * Unscaled circle radii for the three cluster size tiers; ringWidth is added to the chosen
   * radius to get the outer circle.
   */
  public float radiusSmall, radiusMedium, radiusLarge, ringWidth;
  /**
   * Recomputed at the start of every drawClusters call by dividing the unscaled values by the
   * mapScale value.
   */
  public float radiusSmallScaled, radiusMediumScaled, radiusLargeScaled, ringWidthScaled;
  public Paint bitmapPaint;
  /**
   * Scratch destination rectangle for scaled bitmaps, shared by drawMarker and drawMarkerIcons and
   * overwritten on every use.
   */
  public Rect drawRect;
  /**
   * drawClusters derives the marker radius from this as iconBaseSize * 1.5 divided by the mapScale
   * value.
   */
  public float iconBaseSize;

  public Paint countPaint;
  public Paint labelPaint;
  public Paint labelShadowPaint;
  /**
   * Unscaled text size; it is divided by the mapScale value and applied to all three text paints
   * on each drawClusters call.
   */
  public float labelTextSize;

  /**
   * When true, the next draw call performs a full reset and clears the flag.
   */
  public boolean pendingReset;
  /**
   * False until the first draw call, which forces a full reset and then sets it.
   */
  public boolean initialized;
  /**
   * Buckets holding fewer items than this are drawn and hit-tested as individual markers instead
   * of a count circle.
   */
  public int minBucketSize;
  public boolean showPois;
  /**
   * The transform from the most recent draw call; findHits checks it for null, while the drawing
   * helpers assume draw has already set it.
   */
  public ZoomTransform mapScale;

  /**
   * drawClusters paints nothing while this is false.
   */
  public boolean ready;

  /**
   * drawMarkerIcons draws primaryIcon over a marker marked navigateTo and secondaryIcon over a
   * selected one, each placed by its matching bounds.
   */
  public Bitmap primaryIcon, secondaryIcon;
  public Rect primaryIconBounds, secondaryIconBounds;

  /** {@inheritDoc} */
  @Override
  public void findHits(Coordinate touchPoint, Point touchPointScreen, Vector hits, int zoomChild) {
    // While track cards are shown, taps on this overlay produce no hits.
    if (TrackManager.getInstance().cardsVisible) return;
    int clickTolerance = baseRadius;
    // Scales the tolerance into canvas units, e.g. baseRadius 40 with a mapScale value of 2 gives
    // 20.
    if (mapScale != null) clickTolerance = (int) (clickTolerance / (Float) mapScale.f);
    double lastDistance = 0;
    ClusterNode lastClusterBucket = null;
    int maxZoomChild = ApplicationController.instance.getServiceRegistry().syncState.getDefaultZoom();
    ArrayList<Poi> subHits = new ArrayList<>();
    Enumeration<ClusterNode> e = ((ConcurrentHashMap) clusterBuckets.f).elements();
    while (e.hasMoreElements()) {
      ClusterNode cb = e.nextElement();
      // Buckets that are null or that own no items can neither be hit nor be the nearest cluster.
      if (cb == null || !cb.hasOwnItems() || cb.countItems() <= 0) continue;

      // An expanded bucket contributes hits for its markers and never competes as a cluster. A
      // marker counts only if it is visible, has a bitmap, and its drawData lies within the
      // tolerance of the touch point.
      if (cb.visible || zoomChild >= maxZoomChild || cb.countItems() < minBucketSize) {
        ArrayList<Poi> items = new ArrayList<>();
        cb.collectItems(items);
        for (Poi marker : items) {
          if (!marker.visible) continue;
          if (marker.bitmap == null) continue;
          if (marker.drawData.distanceTo(touchPoint) < clickTolerance)
            subHits.add(marker);
        }
        continue;
      }

      // For collapsed buckets, this keeps only the one whose icon coordinate is nearest the touch
      // point; ties keep the earlier bucket.
      Coordinate clusterPoint = cb.icon;
      double matchingDistance;
      if (lastClusterBucket == null) {
        matchingDistance = clusterPoint.distanceTo(touchPoint);
        lastDistance = matchingDistance;
        lastClusterBucket = cb;
      } else {
        matchingDistance = clusterPoint.distanceTo(touchPoint);
        if (matchingDistance < lastDistance) {
          lastDistance = matchingDistance;
          lastClusterBucket = cb;
        }
      }
    }
    // Marker hits are always added before any cluster hit.
    hits.addAll(subHits);
    // At most one cluster is reported, and only when the nearest one lies within the tolerance.
    if (lastClusterBucket != null && lastDistance < clickTolerance) {
      if (!lastClusterBucket.visible && zoomChild < maxZoomChild) {
        // A cluster with a single item is reported as that Poi, not as the bucket.
        if (lastClusterBucket.countItems() == 1)
          hits.add(lastClusterBucket.getFirstItem());
        else hits.add(lastClusterBucket);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onAttach(Activity activity) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    // Maps the stored choice index to an item threshold: 0→2, 1→5, 2→10, 3→15, 4→20, and any other
    // value →10. A missing key reads as index 1, which gives 5.
    switch (sharedPreferences.getInt("minBucketSize", 1)) {
      case 0:
        minBucketSize = 2;
        break;
      case 1:
        minBucketSize = 5;
        break;
      case 2:
        minBucketSize = 10;
        break;
      case 3:
        minBucketSize = 15;
        break;
      case 4:
        minBucketSize = 20;
        break;
      default:
        minBucketSize = 10;
        break;
    }
    showPois = sharedPreferences.getBoolean("showPOIs", true);
    // The listener is registered and the worker is given its data source, map view and listener
    // before its thread starts.
    markerStore.addListener(listener);
    clusterWorker.dataSource = markerStore;
    clusterWorker.mapView = mapView;
    clusterWorker.listener = ApplicationController.instance.getServiceRegistry().projection;
    // The thread is stored on the worker so that dispose can interrupt it later.
    Thread thread = new WorkerThread(clusterWorker, 0);
    clusterWorker.workerThread = thread;
    thread.start();
  }

  /** {@inheritDoc} */
  @Override
  public void dispose() {
    // Interrupts the worker thread and clears the reference, so a second dispose skips this step.
    Thread workerThread = (WorkerThread) clusterWorker.workerThread;
    if (workerThread != null) {
      workerThread.interrupt();
      clusterWorker.workerThread = null;
    }
    // The map view reference is dropped from the worker only after the thread has been
    // interrupted.
    clusterWorker.mapView = null;
    // Stop calling dataSource object
    markerStore.removeListener(listener);
  }

  @Override
  public void draw(Canvas canvas, Rect bounds, MapView mapView_1,
      boolean mapSizeChanged, boolean positionChanged, boolean animationFinished,
      int tileSize, final int zoom, final ZoomTransform mapScaleArg, long time, double pointChange) {
    int zoomLevel = mapView_1.getZoom();
    ArrayList mapLayers = ApplicationController.instance.getServiceRegistry().visiblePoi;
    // Drawing is skipped until the application is initialized, or when the visible POI list exists
    // but is empty; a null list does not stop drawing.
    if (!ApplicationController.initialized || (mapLayers != null && mapLayers.size() <= 0)) return;
    // Stored first, because drawClusters, the marker helpers and later findHits calls all divide
    // by it.
    mapScale = mapScaleArg;
    LinkedHashMap nodes;
    // A reset clears the worker's layer, sets its generation to the zoom, queues a ClusterMessage
    // for that zoom, and takes every quad key on screen. Without a reset, only the newly visible
    // keys are taken.
    if (positionChanged || pendingReset || !initialized) {
      pendingReset = false;
      initialized = true;
      clusterWorker.generation = zoomLevel;
      ((ConcurrentHashMap) ((b_2) clusterWorker.layer).f).clear();
      clusterWorker.enqueue(new ClusterMessage(mapView_1.getZoom(), 3, null));
      nodes = mapView_1.getScreenQuadKeys();
    } else nodes = mapView_1.getNewQuadKeys();

    // With POIs hidden, a pending reset still runs, but no quad keys are queued and nothing is
    // drawn.
    if (!showPois) return;

    ArrayList nodeList;
    if (nodes.size() > 0) nodeList = new ArrayList<>(nodes.values());
    else nodeList = null;
    ArrayList removedNodeList = null;

    // Removed keys are only gathered when the position is unchanged, since a reset already
    // rebuilds from the full screen set.
    if (!positionChanged) {
      LinkedHashMap oldNodes = mapView_1.getRemovedQuadKeys();
      if (oldNodes != null && oldNodes.size() > 0)
        removedNodeList = new ArrayList<>(oldNodes.values());
    }
    // The worker receives a request only when at least one key was added or removed.
    if (nodeList != null || removedNodeList != null)
      clusterWorker.enqueue(new ClusterRequest(zoomLevel, nodeList, removedNodeList));

    // The finally block restores the canvas, so the map transform does not leak into later drawing
    // even if drawing throws.
    try {
      canvas.save();
      mapView_1.applyCanvasTransform(canvas);
      mapView_1.getVisibleRectOWP();

      drawClusters(canvas, zoomLevel);

    } finally {
      canvas.restore();
    }
  }

  public void drawClusters(Canvas canvas, int zoomChild) {
    if (!ready) return;

    // For example, iconBaseSize 20 with a mapScale value of 2 gives (20 * 1.5) / 2 = 15.
    int radius = (int) ((iconBaseSize * 1.5) / (Float) mapScale.f);

    radiusSmallScaled = radiusSmall / (Float) mapScale.f;
    radiusMediumScaled = radiusMedium / (Float) mapScale.f;
    radiusLargeScaled = radiusLarge / (Float) mapScale.f;
    ringWidthScaled = ringWidth / (Float) mapScale.f;
    float scaledTextSize = labelTextSize / (Float) mapScale.f;

    countPaint.setTextSize(scaledTextSize);
    labelPaint.setTextSize(scaledTextSize);
    labelShadowPaint.setTextSize(scaledTextSize);

    // Baseline offset that centers the count text vertically on the circle. For example, ascent
    // -30 and descent 10 give 40 / 2 - 10 = 10.
    float textY = ((countPaint.descent() - countPaint.ascent()) / 2) - countPaint.descent();

    Poi selected = markerStore.selectedPoi;
    Poi navigateTo = markerStore.navigatePoi;
    Poi hoverPoi = markerStore.hoverPoi;

    MapView mapView_1 = mapView;
    // The selected, navigate-to and hover markers are projected for this zoom first. The hover
    // marker is drawn before everything else, so later markers paint over it, and it is shifted up
    // by verticalOffset.
    if (selected != null) selected.addToProjection(zoomChild, mapView_1.getProjection());
    if (navigateTo != null) navigateTo.addToProjection(zoomChild, mapView_1.getProjection());
    if (hoverPoi != null) {
      hoverPoi.addToProjection(zoomChild, mapView_1.getProjection());
      drawMarker(canvas, hoverPoi, 5 * radius, verticalOffset);
    }

    Integer maxZoomChild = ApplicationController.instance.getServiceRegistry().syncState.getDefaultZoom();
    ConcurrentHashMap snapshot = (ConcurrentHashMap) clusterBuckets.f;
    ArrayList<Poi> postponed = new ArrayList<Poi>();
    boolean showLabels = ApplicationController.instance.preferences.getBoolean("displayTitlesInMap", false);
    Enumeration<ClusterNode> e = snapshot.elements();
    // The offset is kept from the previous cluster when no world origin is known
    double posX = 0, posY = 0;
    while (e.hasMoreElements()) {
      ClusterNode cb = e.nextElement();
      if (!cb.hasOwnItems()) continue;
      int count = cb.countItems();

      // An expanded bucket is drawn marker by marker. With titles on, each label is drawn now and
      // its marker is postponed, so every marker covers every label.
      if (cb.visible || zoomChild >= maxZoomChild || count < minBucketSize) {
        ArrayList<Poi> items = new ArrayList<>();
        cb.collectItems(items);
        for (Poi marker : items) {
          if (showLabels) {
            drawLabel(canvas, marker, radius);
            postponed.add(marker);
          } else drawMarker(canvas, marker, radius, 0);
        }
        continue;
      }

      Coordinate cp = cb.icon;
      // A one-item cluster is drawn as its marker. Its icon coordinate is moved onto the marker's
      // drawData, which is where findHits later measures from.
      if (count == 1) {
        Poi marker = cb.getFirstItem();
        if (marker != null && marker.drawData != null) {
          cp.x = marker.drawData.x;
          cp.y = marker.drawData.y;
          if (showLabels) {
            drawLabel(canvas, marker, radius);
            postponed.add(marker);
          } else drawMarker(canvas, marker, radius, 0);
        }
        continue;
      }
      else if (!cb.hasOwnItems()) continue;
      // The canvas is translated to the cluster position, so both circles and the count are drawn
      // around the origin.
      try {
        canvas.save();
        if (cp != null && mapView_1.origoWorldPoint != null) {
          posX = cp.x - mapView_1.origoWorldPoint.x;
          posY = cp.y - mapView_1.origoWorldPoint.y;
        }
        canvas.translate((float) posX, (float) posY);
        // The size tier follows the item count: 1000 or more uses the large radius, 100–999 the
        // medium, and fewer the small. For example, 250 uses the medium radius. The outer circle
        // is drawn first so the inner one leaves a ring of ringWidth.
        if (count >= 1000) {
          canvas.drawCircle(0, 0, radiusLargeScaled + ringWidthScaled, outerCirclePaint);
          canvas.drawCircle(0, 0, radiusLargeScaled, innerCirclePaint);
        } else if (count >= 100) {
          canvas.drawCircle(0, 0, radiusMediumScaled + ringWidthScaled, outerCirclePaint);
          canvas.drawCircle(0, 0, radiusMediumScaled, innerCirclePaint);
        } else {
          canvas.drawCircle(0, 0, radiusSmallScaled + ringWidthScaled, outerCirclePaint);
          canvas.drawCircle(0, 0, radiusSmallScaled, innerCirclePaint);
        }
        canvas.drawText(cb.countLabel, 0f, textY, countPaint);
      } finally {
        canvas.restore();
      }
    }

    // Postponed markers are painted after all clusters and labels, so they end up on top.
    for (Poi marker : postponed) drawMarker(canvas, marker, radius, 0);

    // The selected marker is re-projected and drawn last with its flags, so it covers everything
    // else.
    if (selected != null) {
      mapView_1.getProjection().project(selected.locationInfo, zoomChild, selected.drawData);
      drawMarkerIcons(canvas, selected, radius);
    }

    // Draw item to navigate to
    if (navigateTo != null) {
      // When the navigate target is the selected POI, it has already been drawn, so the method
      // returns without drawing it again.
      if (selected != null && selected.id == navigateTo.id) return;
      mapView_1.getProjection().project(navigateTo.locationInfo, zoomChild, navigateTo.drawData);
      drawMarkerIcons(canvas, navigateTo, radius);
    }
  }

  public void drawLabel(Canvas canvas, Poi marker, int radius) {
    if (!marker.visible) return;
    if (marker.drawData == null) return;
    MapView mapView_1 = mapView;
    Coordinate currentPoint = marker.getCachedDrawData(mapView_1);
    int zoom = mapView_1.getZoom();
    // Titles appear only above zoom 16, placed below the point at radius * 2.2; for example,
    // radius 15 gives 33. The shadow is drawn first and the label text over it.
    if (zoom > 16) {
      float lineOffset = radius * 2.2F;
      canvas.drawText(marker.name, (float) currentPoint.x, (float) currentPoint.y + lineOffset, labelShadowPaint);
      canvas.drawText(marker.name, (float) currentPoint.x, (float) currentPoint.y + lineOffset, labelPaint);
    }
  }

  public void drawMarker(Canvas canvas, Poi item, int radius, int offset) {
    if (!item.visible) return;
    if (item.drawData == null) return;
    MapView mapView_1 = mapView;
    Coordinate currentPoint = item.getCachedDrawData(mapView_1);
    // A positive offset moves the drawn point up by offset divided by the mapScale value.
    if (offset > 0) currentPoint.y -= offset / (Float) mapScale.f;
    // iconName is parsed as a color string, and Color.parseColor throws IllegalArgumentException
    // if it is not recognized. With a drawing rule, a white disc two units wider sits under a disc
    // of the rule's height, colored from the geometry or from the rule.
    if (item.iconName != null) {
      int color = Color.parseColor(item.iconName);
      DrawingRule rule = MetadataModel.getInstance().getDrawingRule(item.order);
      if (rule != null) {
        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle((int) currentPoint.x, (int) currentPoint.y, (rule.getHeight() + 2) / (Float) mapScale.f, fillPaint);
        if (rule.useColorFromGeomtry()) fillPaint.setColor(color);
        else fillPaint.setColor(rule.getColorValue());
        canvas.drawCircle((int) currentPoint.x, (int) currentPoint.y, rule.getHeight() / (Float) mapScale.f, fillPaint);
      } else {
        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle((int) currentPoint.x, (int) currentPoint.y, (radius + 2) / (Float) mapScale.f, fillPaint);
        fillPaint.setColor(color);
        canvas.drawCircle((int) currentPoint.x, (int) currentPoint.y, radius, fillPaint);
      }
    } else if (item.bitmap != null && item.bounds != null) {
      // When the mapScale value differs from 1, the bitmap bounds are scaled into drawRect. At
      // exactly 1, the bitmap is drawn unscaled at its bounds offset.
      if ((Float) mapScale.f != 1) {
        int left = (int) Math.round(currentPoint.x + item.bounds.left / (Float) mapScale.f);
        drawRect.left = left;
        drawRect.top = (int) Math.round(currentPoint.y + item.bounds.top / (Float) mapScale.f);
        drawRect.right = (int) Math.round(currentPoint.x + item.bounds.right / (Float) mapScale.f);
        drawRect.bottom = (int) Math.round(currentPoint.y + item.bounds.bottom / (Float) mapScale.f);
        canvas.drawBitmap(item.bitmap, null, drawRect, bitmapPaint);
      } else
        canvas.drawBitmap(item.bitmap, (int) (currentPoint.x + item.bounds.left),
            (int) (currentPoint.y + item.bounds.top), bitmapPaint);
    } else {
      // Fallback for a marker with neither a color name nor a bitmap: a red disc at alpha 150 of
      // 255.
      fillPaint.setColor(Color.RED);
      fillPaint.setAlpha(150);
      canvas.drawCircle((int) currentPoint.x, (int) currentPoint.y, radius, fillPaint);
    }
  }

  /**
   * Draws a marker the same way drawMarker does, then draws the selection flag and navigation flag
   * over it. It does not check visibility, and it has no vertical offset.
   */
  public void drawMarkerIcons(Canvas canvas, Poi item, int radius) {
    if (item.drawData == null) return;
    Coordinate currentPoint = item.getCachedDrawData(mapView);
    String iconName = item.iconName;
    Bitmap smallFlag = primaryIcon, largeFlag = secondaryIcon;
    Paint markerFill = bitmapPaint;
    Rect smallFlagBounds = this.primaryIconBounds, largeFlagBounds = this.secondaryIconBounds;
    Paint markerPaint = fillPaint;
    Rect markerRect = drawRect;
    if (iconName != null) {
      int color = Color.parseColor(iconName);
      DrawingRule rule = MetadataModel.getInstance().getDrawingRule(item.order);
      if (rule != null) {
        markerPaint.setColor(Color.WHITE);
        canvas.drawCircle(Math.round(currentPoint.x), Math.round(currentPoint.y), (rule.getHeight() + 2) / (Float) mapScale.f, markerPaint);
        if (rule.useColorFromGeomtry()) markerPaint.setColor(color);
        else markerPaint.setColor(rule.getColorValue());
        canvas.drawCircle(Math.round(currentPoint.x), Math.round(currentPoint.y), rule.getHeight() / (Float) mapScale.f, markerPaint);
      } else {
        markerPaint.setColor(Color.WHITE);
        canvas.drawCircle(Math.round(currentPoint.x), Math.round(currentPoint.y), (radius + 2) / (Float) mapScale.f, markerPaint);
        markerPaint.setColor(color);
        canvas.drawCircle(Math.round(currentPoint.x), Math.round(currentPoint.y), radius, markerPaint);
      }
      if (item.selected) {
        markerRect.left = (int) Math.round(currentPoint.x + largeFlagBounds.left / (Float) mapScale.f);
        markerRect.top = (int) Math.round(currentPoint.y + largeFlagBounds.top / (Float) mapScale.f);
        markerRect.right = (int) Math.round(currentPoint.x + largeFlagBounds.right / (Float) mapScale.f);
        markerRect.bottom = (int) Math.round(currentPoint.y + largeFlagBounds.bottom / (Float) mapScale.f);
        canvas.drawBitmap(largeFlag, null, markerRect, markerFill);
      }
      if (item.navigateTo) {
        markerRect.left = (int) Math.round(currentPoint.x + smallFlagBounds.left / (Float) mapScale.f);
        markerRect.top = (int) Math.round(currentPoint.y + smallFlagBounds.top / (Float) mapScale.f);
        markerRect.right = (int) Math.round(currentPoint.x + smallFlagBounds.right / (Float) mapScale.f);
        markerRect.bottom = (int) Math.round(currentPoint.y + smallFlagBounds.bottom / (Float) mapScale.f);
        canvas.drawBitmap(smallFlag, null, markerRect, markerFill);
      }
    } else if (item.bitmap != null && item.bounds != null) {
      // The flags are scaled with the same rule as the marker bitmap, and each is drawn after the
      // marker so it stays on top.
      if ((Float) mapScale.f != 1) {
        markerRect.left = (int) Math.round(currentPoint.x + item.bounds.left / (Float) mapScale.f);
        markerRect.top = (int) Math.round(currentPoint.y + item.bounds.top / (Float) mapScale.f);
        markerRect.right = (int) Math.round(currentPoint.x + item.bounds.right / (Float) mapScale.f);
        markerRect.bottom = (int) Math.round(currentPoint.y + item.bounds.bottom / (Float) mapScale.f);
        canvas.drawBitmap(item.bitmap, null, markerRect, markerFill);
        if (item.selected) {
          markerRect.left = (int) Math.round(currentPoint.x + largeFlagBounds.left / (Float) mapScale.f);
          markerRect.top = (int) Math.round(currentPoint.y + largeFlagBounds.top / (Float) mapScale.f);
          markerRect.right = (int) Math.round(currentPoint.x + largeFlagBounds.right / (Float) mapScale.f);
          markerRect.bottom = (int) Math.round(currentPoint.y + largeFlagBounds.bottom / (Float) mapScale.f);
          canvas.drawBitmap(largeFlag, null, markerRect, markerFill);
        }
        if (item.navigateTo) {
          markerRect.left = (int) Math.round(currentPoint.x + smallFlagBounds.left / (Float) mapScale.f);
          markerRect.top = (int) Math.round(currentPoint.y + smallFlagBounds.top / (Float) mapScale.f);
          markerRect.right = (int) Math.round(currentPoint.x + smallFlagBounds.right / (Float) mapScale.f);
          markerRect.bottom = (int) Math.round(currentPoint.y + smallFlagBounds.bottom / (Float) mapScale.f);
          canvas.drawBitmap(smallFlag, null, markerRect, markerFill);
        }
      } else {
        canvas.drawBitmap(item.bitmap, (int) (currentPoint.x + item.bounds.left), (int) (currentPoint.y + item.bounds.top), markerFill);
        if (item.selected) canvas.drawBitmap(largeFlag, (int) (currentPoint.x + largeFlagBounds.left), (int) (currentPoint.y + largeFlagBounds.top), markerFill);
        if (item.navigateTo) canvas.drawBitmap(smallFlag, (int) (currentPoint.x + smallFlagBounds.left), (int) (currentPoint.y + smallFlagBounds.top), markerFill);
      }
    } else {
      // Without a color or bitmap, a navigate target shows as a translucent green disc and any
      // other marker as a translucent red disc.
      if (item.navigateTo) markerPaint.setColor(Color.GREEN);
      else markerPaint.setColor(Color.RED);
      markerPaint.setAlpha(150);
      canvas.drawCircle((int) currentPoint.x, (int) currentPoint.y, radius, markerPaint);
    }
  }
}
