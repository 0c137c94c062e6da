/*
 * Forwards rotation mode changes to one of two targets. A MapOverlay is marked for refresh unless
 * the mode is 1. A MapView gets a forced tile update and a redraw, except in mode 1 without
 * north-up.
 */
package app.map.overlay;

import no.soldetec.ui.views.map.MapView;

import map.orientation.RotationModeListener;

/**
 * Rotation mode listener that either flags a MapOverlay for refresh (kind 0)
 * or invalidates a MapView (kind 1).
 *
 */
public final class MapEventListener implements RotationModeListener {
  public final Object target;
  public int kind;

  public MapEventListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  public MapEventListener(MapOverlay mapOverlay) {
    this(mapOverlay, 0);
  }

  public MapEventListener(MapView mapView) {
    this(mapView, 1);
  }

  @Override
  public final void onModeChanged(int mode, boolean north_up) {
    // Any kind other than 0 takes the MapView branch, so the target must then be a MapView.
    switch (kind) {
      case 0:
        if (mode != 1) {
          ((MapOverlay) target).needsRefresh = true;
        }
        break;
      case 1:
      default:
        if (mode == 1 && north_up == false) {
          return;
        }
        MapView mapView = (MapView) target;
        mapView.forceTileUpdate = true;
        mapView.postInvalidate();
        break;
    }
  }
}
