/*
 * Plain holder of a view's minimum corner, visibility and opacity.
 */
package app.callback2;

public final class Viewport {
   public float minX;
   public float minY;
   public boolean visible;
   public float opacity;
}
