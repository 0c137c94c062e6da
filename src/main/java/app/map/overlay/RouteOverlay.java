package app.map.overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import app.track.Segment;
import app.track.BaseTrack;
import java.util.ArrayList;
import app.track.TrackManager;
import app.track.TrackPoint;
import app.track.TrackWaypoint;
import app.theme2.MapColors;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;
import app.geometry.Coordinate;
import oc.LineSegment;
import app.sync.SyncRecord;

// Draws all tracks and the route being edited, and finds touched tracks
public final class RouteOverlay implements Overlay {
    // Projected world point of the map origo
    public Coordinate origoWorldPoint;

    // Should we update all display elements?
    public boolean needsRedraw;

    // Show or hide the overlay
    public boolean visible;
    public MapActivity activity;

    // Scale elements to current map zoom
    public double mapScale;
    public double permanentScale;
    public int baseStrokeWidth;
    public int strokeWidth;

    // Is panning the map in progress
    public boolean lastPanning;
    public int alpha;

    // Canvas elements
    public Paint normalPaint;
    public Paint trackPaint;
    public Paint centerLinePaint;
    public Paint closingPaint;
    public Paint pointPaint;
    public Paint haloPaint;
    public Paint currentPaint;
    public float dotRadius;
    public float haloRadius;

    // Route
    public TrackManager route;
    public DashPathEffect dashEffect;
    public DashPathEffect dottedEffect;

    /**
     * Screen radius; findHits divides it by mapScale.
     */
    public int touchRadius;
    public int minDrawZoom;

    // How to highlight selected track
    public boolean editMode;
    public BaseTrack highlightedTrack;
    public BaseTrack lastDrawnTrack; // remember last drawn track to determine what color to use
    public BaseTrack lastSelectedTrack; // remember last selected track to determine what color to use

    // Check to see if we have a selectable map object at the specified position
    @Override
    public final void findHits(Coordinate worldPoint, Point screenPoint, Vector hits, int zoomLevel) {
        // Sjekk bare treff hvis vi har passe zoom-nivå
        if (visible && zoomLevel >= minDrawZoom) {
            // Finn touch radius i projiserte koordinater
            int worldTouchRadius = (int) (this.touchRadius / mapScale);

            // Sjekk treff kun om vi har en gyldig skalering
            if (this.origoWorldPoint == null)
                return;

            // Hits wait until draw() has set origoWorldPoint. The touch radius is touchRadius /
            // mapScale, truncated, e.g. 30 at mapScale 2 gives 15 projected units.
            TrackManager trackMan = route;
            CopyOnWriteArrayList<TrackPoint> points = trackMan.points;

            // Translate world point into projected track points
            worldPoint = new Coordinate(worldPoint.x - this.origoWorldPoint.x, worldPoint.y - this.origoWorldPoint.y);

            if (trackMan.cardsVisible) {
                // Check route point touches
                TrackPoint touchedPoint = null;
                for (TrackPoint point : points) {
                    // screenPoint holds origo-relative coordinates written by draw(), so route
                    // points can be hit only after a frame has projected them; the first point
                    // within the radius wins.
                    if (point.screenPoint.distanceTo(worldPoint) < worldTouchRadius) {
                        touchedPoint = point;
                        break;
                    }
                }
                // Touching a point makes it pending and ends the hit test without adding any hits.
                if (touchedPoint != null) {
                    trackMan.pendingPoint = touchedPoint;
                    trackMan.notifyListeners();
                    Log.e("RouteOverlay", "Route button delegate not set");
                    return;
                }

                // A tap away from the points adds a point only when none is pending; otherwise it
                // just clears the pending point, so a new point needs a second tap.
                if (trackMan.pendingPoint == null) {
                    // Add a new route point at the touched position
                    Rect visibleRect = activity.mapView.getVisibleRect();
                    // The tapped screen position is converted to lat/lon from the visible rect
                    // size and the current scale.
                    trackMan.addPoint(activity.mapView.getLatLonForRect(screenPoint.x, screenPoint.y, visibleRect.width(), visibleRect.height(), activity.mapView.currentTransform));
                } else {
                    trackMan.pendingPoint = null;
                    trackMan.notifyListeners();
                }
                Log.e("RouteOverlay", "Route button delegate not set");

                // While route cards are visible, tracks are never hit-tested.
                return;
            }

            // Check segment touches
            Enumeration keys = trackMan.tracksByForm.elements();
            while (keys.hasMoreElements()) {
                for (SyncRecord r : (List<SyncRecord>) keys.nextElement()) {
                    checkTrackHit(hits, r, worldPoint, worldTouchRadius);
                }
            }

            // The service's current track is tested in addition to the listed tracks.
            BaseTrack t = ApplicationController.instance.getServiceRegistry().tracks.currentTrack;
            if (t != null)
                checkTrackHit(hits, t, worldPoint, worldTouchRadius);
        }
    }

    @Override
    public final void dispose() {
    }

    /**
     * r must be a BaseTrack. Tracks of a hidden form, hidden tracks and tracks with fewer than two
     * points never hit.
     */
    public final void checkTrackHit(Vector hits, SyncRecord r, Coordinate worldPoint, int worldTouchRadius) {
        BaseTrack track = (BaseTrack) r;
        if (!ApplicationController.instance.getServiceRegistry().syncState.isTableEnabled(track.label))
            return;
        if (track.visible && track.editable && track.getPointCount() > 1) {
            // Check metadata for closed track color
            // If have color, track can render filled forms
            if (editMode && track.evenOdd && track.bounds.contains((int) worldPoint.x, (int) worldPoint.y)
                    && MetadataModel.getInstance().getDrawingRule(track.getSortOrder()) != null
                    && MetadataModel.getInstance().getDrawingRule(track.getSortOrder()).getColor() != null) {
                // Filled polygons are hit by their interior only in edit mode and only when the
                // drawing rule has a fill color; otherwise the line-distance test below applies.
                for (Segment s : track.segments) {
                    if (s.bounds != null && s.bounds.contains((int) worldPoint.x, (int) worldPoint.y)) {
                        // Check for polygon touch
                        Region region = new Region();
                        // Region.setPath needs a clip region; the segment bounds serve as the
                        // clip, and the point was already checked against them.
                        region.setPath(s.path, new Region(s.bounds));
                        if (region.contains((int) worldPoint.x, (int) worldPoint.y))
                            hits.add(track);
                    }
                }
            } else {
                // Check intersection with track base line

                // Touch rect in projected coordinates around screen point
                Rect touchRect = new Rect((int) (worldPoint.x - worldTouchRadius), (int) (worldPoint.y - worldTouchRadius),
                        (int) (worldPoint.x + worldTouchRadius),
                        (int) (worldPoint.y + worldTouchRadius));
                // Cheap box test before the per-line distance; e.g. point (100,200) with radius 15
                // gives the box (85,185)-(115,215).
                if (Rect.intersects(track.bounds, touchRect)) {
                    // Check all segments/vertexes for near touch

                    for (Segment segment : track.segments) {
                        // Check for segment box touch
                        if (segment.bounds == null || !Rect.intersects(segment.bounds, touchRect))
                            continue;

                        // Check vertex touch
                        Coordinate prev = null;
                        // prev is declared per segment, so no tested line spans two segments; the
                        // first close line adds the track and returns, so this branch adds it at
                        // most once.
                        for (TrackWaypoint vertex : segment.points) {
                            if (prev != null) {
                                LineSegment line = new LineSegment(prev, vertex.offset);

                                // Distance from screen point to line
                                if (line.distanceTo(worldPoint) < worldTouchRadius) {
                                    hits.add(track);
                                    return;
                                }
                            }
                            prev = vertex.offset;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final synchronized void draw(Canvas canvas, Rect canvasRect,
                                  MapView mapView, boolean showReferenceCircle, boolean showReferenceLine,
                                  boolean showNavigationLine, final int screenWidth, final int screenHeight,
                                  com.bumptech.glide.ZoomTransform mapState, long tileStatus, double worldScale) {
        // Draw all map elements
        alpha = (int) (mapView.overlayOpacity * 255.0 / 100.0);

        // alpha maps overlayOpacity from 0–100 onto 0–255, e.g. 50 gives 127; it is applied
        // before the zoom check, so the shared paints get it even on frames that draw nothing.
        normalPaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);

        // Skip if too far out
        if (mapView.getZoom() < minDrawZoom) {
            // This return leaves needsRedraw as it was, and the canvas has not been saved yet, so
            // nothing needs restoring.
            return;
        }

        // Oppdater nødvendig?
        needsRedraw = mapView.projectionNeeded;

        if (visible) {
            try {
                // mapScale is taken from mapState.f and stroke width is recomputed only when that
                // value changes.
                if (this.mapScale != ((Float) mapState.f).floatValue()) {
                    this.mapScale = ((Float) mapState.f).floatValue();

                    // Skaler stregtykkelsene med zoom
                    strokeWidth = (int) (baseStrokeWidth / mapScale);
                    // strokeWidth is baseStrokeWidth / mapScale, truncated, e.g. 6 / 1.5 gives 4;
                    // once mapScale exceeds baseStrokeWidth it becomes 0, which Android draws as a
                    // one-pixel hairline.
                    trackPaint.setStrokeWidth(strokeWidth);
                }

                if (this.permanentScale != mapView.getPermanentScaleFactor().floatValue()) {
                    this.permanentScale = mapView.getPermanentScaleFactor().floatValue();
                    ApplicationController.instance.getServiceRegistry().paintProvider.scalingChanged(permanentScale);
                }

                // restore sits in finally so the map transform never stays on the canvas for later
                // overlays, even if drawing throws.
                canvas.save();

                // Skaler til riktig zoom-nivå
                mapView.getZoom();
                mapView.applyCanvasTransform(canvas);

                // Hent innhold
                Rect visibleRectOWP = mapView.getVisibleRectOWP();

                // Den ytre pillaren definerer den projiserte nullposisjonen
                origoWorldPoint = mapView.getOrigoWorldPoint();

                TrackManager trackMan = this.route;

                Hashtable tracks = trackMan.tracksByForm;

                // Detect panning state change
                boolean isPanning = mapState.e || mapView.scrolling || mapView.flinging;

                // What track is highlighted - if any?
                highlightedTrack = trackMan.currentTrack;

                // Tegn alle figurer
                BaseTrack selectedTrack = null;
                for (Enumeration _enum = tracks.keys(); _enum.hasMoreElements(); ) {
                    String key = (String) _enum.nextElement();

                    List<SyncRecord> tr = (List<SyncRecord>) tracks.get(key);
                    // Each list's lock is held while it is iterated, so writers that lock the same
                    // list cannot change it mid-loop.
                    synchronized (tr) {

                        for (SyncRecord r : tr) {
                            // The highlighted track is skipped here and drawn only in the route
                            // block below, which runs only while cardsVisible is set.
                            BaseTrack track = (BaseTrack) r;

                            // Draw only visible tracks with at least 2 points
                            if (track.visible && track.editable && track.getPointCount() > 1) {
                                // Draw selected track later, it is drawn twice
                                if (track.selected) {
                                    // Only one selected track is kept; if several are flagged, the
                                    // last one enumerated is drawn and the others are skipped this
                                    // frame.
                                    selectedTrack = track;
                                } else {
                                    // The highlighted track is drawn with the route below
                                    if (highlightedTrack == null || highlightedTrack.trackId.longValue() != track.trackId.longValue())
                                        drawTrack(track, canvas, mapView, visibleRectOWP, isPanning, true, tileStatus, worldScale);
                                }
                            }
                        }
                    }
                }

                if (selectedTrack != null) {
                    // The first pass uses the override paint from getTrackPaint (useLineStyle
                    // false); the styled pass is drawn on top of it.
                    drawTrack(selectedTrack, canvas, mapView, visibleRectOWP, isPanning, false, tileStatus, worldScale);
                    drawTrack(selectedTrack, canvas, mapView, visibleRectOWP, isPanning, true, tileStatus, worldScale);
                }
                // The tracks of a GPX or KML file loaded from the file list.
                ArrayList<BaseTrack> fileTracks = activity.fileTracks.tracks;
                for (int i = 0; fileTracks != null && i < fileTracks.size(); i++) {
                    drawTrack(fileTracks.get(i), canvas, mapView, visibleRectOWP, isPanning, true, tileStatus, worldScale);
                }

                // Tegn aktiv route sist

                TrackManager route = this.route;
                if (route.cardsVisible) {
                    CopyOnWriteArrayList<TrackPoint> points = route.points;
                    centerLinePaint.setStrokeWidth(this.strokeWidth);
                    closingPaint.setStrokeWidth(this.strokeWidth);

                    // Tegn segmenter med linjer
                    if (highlightedTrack != null) {
                        // The paint is computed once and cached on the highlighted track; later
                        // frames reuse it.
                        Paint paint = highlightedTrack.paint;
                        if (paint == null) {
                            paint = getTrackPaint(isPanning, highlightedTrack, true);
                            highlightedTrack.paint = paint;
                        }

                        // Check if projection must be updated
                        if (highlightedTrack.needsProjection || needsRedraw)
                            // Projiser pilarpunktene
                            highlightedTrack.projectTrack(mapView.getProjection(), worldScale, tileStatus, origoWorldPoint);

                        Coordinate prev = null;
                        for (Segment segment : highlightedTrack.segments) {
                            for (TrackWaypoint vertex : segment.points) {
                                if (prev != null) {
                                    // prev is not reset between segments, so the last vertex of
                                    // one segment is joined to the first of the next; the hit test
                                    // in checkTrackHit does not join them.
                                    canvas.drawLine((int) prev.x, (int) prev.y, (int) vertex.offset.x, (int) vertex.offset.y, paint);
                                }
                                prev = vertex.offset;
                            }
                        }
                    }

                    // Tegn standard route uansett
                    Paint closePaint = ApplicationController.instance.getServiceRegistry().paintProvider.getPaintForCode(20003);

                    // Solid line when the route closes automatically, dashed otherwise
                    if (route.isArea) {
                        closePaint.setPathEffect(null);
                    } else {
                        closePaint.setPathEffect(dashEffect);
                    }

                    TrackPoint selected = route.pendingPoint;
                    TrackPoint last = null;

                    for (TrackPoint point : points) {
                        // projected is computed once per point and cached; only screenPoint is
                        // recomputed on redraw. Example: projected.x 51200, worldScale 4, origo.x
                        // 12000 gives screenPoint.x 800.
                        if (point.pointMarker == null || needsRedraw) {
                            // Projiser kun om tilhørende projected vertex ikke er cachet
                            if (point.pointMarker == null) {
                                point.pointMarker = new Coordinate();
                                mapView.getProjection().toPixels(point.position, 19, point.pointMarker);
                            }

                            // Translate world point into projected track points
                            point.screenPoint.x = point.pointMarker.x / worldScale - origoWorldPoint.x;
                            point.screenPoint.y = point.pointMarker.y / worldScale - origoWorldPoint.y;
                            point.screenPoint.z = 0;
                        }

                        if (last != null) {
                            // The segment leaving the pending point is drawn at twice the width,
                            // then white at normal width on top; afterwards the paint is left
                            // darkBlue at strokeWidth, whatever it had before.
                            if (last == selected) {
                                // Uthev linja mellom last og vertex
                                closePaint.setStrokeWidth(this.strokeWidth * 2);
                                canvas.drawLine((int) last.screenPoint.x, (int) last.screenPoint.y, (int) point.screenPoint.x, (int) point.screenPoint.y, closePaint);

                                closePaint.setStrokeWidth(this.strokeWidth);
                                closePaint.setColor(Color.WHITE);
                                canvas.drawLine((int) last.screenPoint.x, (int) last.screenPoint.y, (int) point.screenPoint.x, (int) point.screenPoint.y, closePaint);
                                closePaint.setColor(MapColors.darkBlue);
                            } else {
                                canvas.drawLine((int) last.screenPoint.x, (int) last.screenPoint.y, (int) point.screenPoint.x, (int) point.screenPoint.y, closePaint);
                            }
                        }

                        last = point;
                    }

                    // Radii are divided by mapScale to keep a fixed size on screen, e.g. dotRadius
                    // 8 at mapScale 2 gives 4.
                    float _dotRadius = (float) (dotRadius / mapScale);
                    float _haloRadius = (float) (haloRadius / mapScale);

                    // Dots are drawn after all lines so they sit on top, each halo under its
                    // center dot.
                    for (TrackPoint point : points) {
                        // Tegn glorie
                        canvas.drawCircle((int) point.screenPoint.x, (int) point.screenPoint.y, _haloRadius, haloPaint);
                        // Tegn sentrum
                        canvas.drawCircle((int) point.screenPoint.x, (int) point.screenPoint.y, _dotRadius, pointPaint);
                    }

                    if (selected != null) {
                        // Uthev valgt punkt med en ring
                        this.currentPaint.setStrokeWidth(this.strokeWidth);
                        canvas.drawCircle((int) selected.screenPoint.x, (int) selected.screenPoint.y, _dotRadius * 2, this.currentPaint);

                        // Vis linje til sentrum
                        canvas.drawLine((int) selected.screenPoint.x, (int) selected.screenPoint.y, visibleRectOWP.centerX(), visibleRectOWP.centerY(), centerLinePaint);

                        // Tegn neste punkt grønt til sentrum
                        if (route.isArea || selected.index < route.points.size() - 1) {
                            TrackPoint p = route.getPoint(selected.index + 1);
                            if (p == null)
                                p = points.get(0);

                            if (p != null) {
                                // Green marks the next point; the color goes back to orange right
                                // after.
                                centerLinePaint.setColor(MapColors.green);
                                canvas.drawLine((int) p.screenPoint.x, (int) p.screenPoint.y, visibleRectOWP.centerX(), visibleRectOWP.centerY(), centerLinePaint);
                                centerLinePaint.setColor(MapColors.orange);
                            }
                        }
                    } else {
                        // Tegn fra siste punkt til sentrum
                        if (last != null) {
                            canvas.drawLine((int) last.screenPoint.x, (int) last.screenPoint.y, visibleRectOWP.centerX(), visibleRectOWP.centerY(), centerLinePaint);

                            // Dersom autolukking, tegn også grønt
                            TrackPoint p = route.getPoint(0);
                            if (route.isArea && p != null) {
                                centerLinePaint.setColor(MapColors.green);
                                canvas.drawLine((int) p.screenPoint.x, (int) p.screenPoint.y, visibleRectOWP.centerX(), visibleRectOWP.centerY(), centerLinePaint);
                                centerLinePaint.setColor(MapColors.orange);
                            }
                        }
                    }

                    // Tegn linje fra siste punkt til første
                    if (points.size() > 2 && route.isArea) {
                        TrackPoint first = points.get(0);
                        TrackPoint p = points.get(points.size() - 1);
                        canvas.drawLine((int) first.screenPoint.x, (int) first.screenPoint.y, (int) p.screenPoint.x, (int) p.screenPoint.y, closingPaint);

                        if (selected == null || selected.index == route.points.size() - 1) {
                            // Uthev linja mellom siste og første
                            closePaint.setStrokeWidth(this.strokeWidth * 2);
                            canvas.drawLine((int) first.screenPoint.x, (int) first.screenPoint.y, (int) p.screenPoint.x, (int) p.screenPoint.y, closePaint);

                            closePaint.setStrokeWidth(this.strokeWidth);
                            closePaint.setColor(Color.WHITE);
                            canvas.drawLine((int) first.screenPoint.x, (int) first.screenPoint.y, (int) p.screenPoint.x, (int) p.screenPoint.y, closePaint);
                            closePaint.setColor(MapColors.darkBlue);
                        } else {
                            // Tegn linje som resten
                            canvas.drawLine((int) first.screenPoint.x, (int) first.screenPoint.y, (int) p.screenPoint.x, (int) p.screenPoint.y, closePaint);
                        }
                    }
                }
                // end if (route.cardsVisible)

                lastPanning = isPanning;
            } finally {
                canvas.restore();
            }
        }
        // Also reached when the overlay is hidden, so the flag is cleared then too.
        needsRedraw = false;
    }

    @Override
    public final void onAttach(Activity activity) {
        // Forces the current track to reproject on the next draw; any exception is only logged.
        try {
            BaseTrack t = ApplicationController.instance.getServiceRegistry().tracks.currentTrack;
            if (t != null)
                t.needsProjection = true;
        }
        catch (Exception ex) {
            Log.e("RouteOverlay", "Unexcpected exception in onResume()", ex);
        }
    }

    public final void drawTrack(BaseTrack track, Canvas canvas, MapView mapView, Rect visibleRectOWP, boolean panning, boolean useLineStyle,
                           long tileStatus, double worldScale) {
        // Check if track needs projection
        if (track.needsProjection || needsRedraw)
            track.projectTrack(mapView.getProjection(), worldScale, tileStatus, origoWorldPoint);

        // Tracks whose bounds miss the visible rect are still projected but not drawn.
        if (track.segments.size() > 0 && track.getPointCount() > 1 && Rect.intersects(track.bounds, visibleRectOWP)) {
            Paint paint = getTrackPaint(panning, track, useLineStyle);

            paint.setAlpha(alpha);

            // Draw all visible segments of track
            for (Segment segment : track.segments) {
                if (segment.bounds == null || !Rect.intersects(segment.bounds, visibleRectOWP))
                    continue;

                if (!editMode || !track.evenOdd) {
                    // Non edit mode
                    if (track.selected && useLineStyle) {
                        // Draw a wider, half transparent line
                        float origonWidth = paint.getStrokeWidth();
                        // Wider, half-transparent pass; the width is restored afterwards, but
                        // alpha is left at 255, not at the overlay alpha.
                        paint.setStrokeWidth(1.5f * origonWidth);
                        paint.setAlpha(125);
                        if (segment.path != null && !segment.path.isEmpty())
                            canvas.drawPath(segment.path, paint);
                        paint.setStrokeWidth(origonWidth);
                        paint.setAlpha(255);
                    } else {
                        // Draw the track lines in Track color
                        if (segment.path != null && !segment.path.isEmpty()) {
                            canvas.drawPath(segment.path, paint);
                        }
                    }

                    // Recorded for the paint reuse check in getTrackPaint.
                    lastDrawnTrack = track;
                    continue;
                }

                // Selected Track has own color
                this.lastSelectedTrack = track;
                if (highlightedTrack != null && track.trackId.longValue() == highlightedTrack.trackId.longValue()) {
                    // Draw signal lines on currently edit track
                    this.normalPaint.setColor(Color.CYAN);
                    this.normalPaint.setStrokeWidth(this.strokeWidth);
                    if (segment.path != null && !segment.path.isEmpty())
                        canvas.drawPath(segment.path, this.normalPaint);

                    this.normalPaint.setColor(track.color);
                    this.normalPaint.setStrokeWidth(this.strokeWidth);
                    continue;
                }

                // Draw other non active track in edit mode
                if (segment.path == null || segment.path.isEmpty())
                    continue;

                // Check metadata for drawings to line code
                DrawingRule rule = MetadataModel.getInstance().getDrawingRule(track.getSortOrder());
                // With no drawing rule, the remaining segments of this track are not drawn.
                if (rule == null) {
                    break;
                }

                // Fill first, then the outlines over it.
                if (rule.getColor() != null) {
                    // Have fill color, fill the form first
                    this.trackPaint.setColor(rule.getColorValueAlphaAdjusted());
                    this.trackPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(segment.path, this.trackPaint);
                }

                if (rule.getOutlineColor() != null) {
                    if (track.selected) {
                        // Have outline color, draw a signal line under
                        this.trackPaint.setStrokeWidth(this.strokeWidth * 3);
                        this.trackPaint.setColor(Color.BLACK);
                        this.trackPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(segment.path, this.trackPaint);

                        // Draw a white line on top of black line
                        this.trackPaint.setStrokeWidth(this.strokeWidth * 2);
                        this.trackPaint.setColor(Color.WHITE);
                        this.trackPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(segment.path, this.trackPaint);
                    }

                    // Have outline color, draw a thin outline line
                    this.trackPaint.setStrokeWidth(this.strokeWidth);
                    this.trackPaint.setColor(rule.getOutlineColorValueAlphaAdjusted());
                    this.trackPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(segment.path, this.trackPaint);
                    continue;
                }

                // Have no outline color, draw signal lines for a selected track
                if (track.selected) {
                    // Same layering at 1.8x and 1.4x, e.g. 7.2 and 5.6 for strokeWidth 4.
                    this.trackPaint.setStrokeWidth(this.strokeWidth * 1.8f);
                    this.trackPaint.setColor(Color.BLACK);
                    this.trackPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(segment.path, this.trackPaint);

                    // Draw a white line on top of black line
                    this.trackPaint.setStrokeWidth(this.strokeWidth * 1.4f);
                    this.trackPaint.setColor(Color.WHITE);
                    this.trackPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(segment.path, this.trackPaint);
                }
            }
        }
    }

    public final Paint getTrackPaint(boolean isPanning, BaseTrack track, boolean useLineStyle) {
        // A selected track drawn without line style always gets the override paint.
        if (track.selected && !useLineStyle) {
            // Use paint override
            return ApplicationController.instance.getServiceRegistry().paintProvider.getPaintForCode(20004);
        }

        int code = track.getSortOrder();
        if (code > 0) {
            // Custom line color
            Paint paint = ApplicationController.instance.getServiceRegistry().paintProvider.getPaintForCode(code);
            // The provider's paint, even when null, is cached on the track.
            track.paint = paint;
            if (paint == null) {
                Log.e("RouteOverlay", "Could not get paint for track " + track.name + " with code " + track.getSortOrder());
                if (editMode && track.evenOdd)
                    return this.trackPaint;

                return this.normalPaint;
            }
            return paint;
        }

        Field.LineStyle style = track.lineStyle;

        // Find color
        int color = track.color;

        // Sjekk om vi kan gjenbruke paint fra forrige track
        if ((!editMode || !track.evenOdd) && this.lastDrawnTrack != null) {
            if (lastDrawnTrack.color == color && lastDrawnTrack.lineStyle == style && isPanning == lastPanning)
                return this.normalPaint;
        } else if (track.evenOdd) {
            if (lastSelectedTrack != null && lastSelectedTrack.color == color && lastSelectedTrack.lineStyle == style && isPanning == lastPanning)
                return this.trackPaint;
        }

        // Set up the paint, thin lines while panning
        if (editMode && track.evenOdd) {
            if (isPanning)
            {
                this.trackPaint.setColor(color);
                this.trackPaint.setStyle(Paint.Style.STROKE);
                // Width 0 draws a one-pixel hairline while panning.
                this.trackPaint.setStrokeWidth(0);
            }
            else
            {
                this.trackPaint.setColor(color);
                this.trackPaint.setStyle(Paint.Style.STROKE);
                this.trackPaint.setStrokeWidth(this.strokeWidth);
            }

            return this.trackPaint;
        }

        if (isPanning)
        {
            this.normalPaint.setColor(color);
            this.normalPaint.setStyle(Paint.Style.STROKE);
            // This panning branch leaves the previous path effect in place.
            this.normalPaint.setStrokeWidth(0);
        } else {
            this.normalPaint.setColor(color);
            // setAlpha must come after setColor, because Paint.setColor also replaces the alpha
            // with the color's own; swapped, the overlay alpha would be lost.
            this.normalPaint.setAlpha(alpha);
            // Apply line stye to track color
            if (style == Field.LineStyle.SOLID) {
                this.normalPaint.setPathEffect(null);
            } else if (style == Field.LineStyle.DASHED) {
                this.normalPaint.setPathEffect(dashEffect);
            } else if (style == Field.LineStyle.DOTTED) {
                // Any other style keeps whatever path effect the paint already had.
                this.normalPaint.setPathEffect(dottedEffect);
            }
            this.normalPaint.setStrokeWidth(this.strokeWidth);
        }

        return this.normalPaint;
    }
}
