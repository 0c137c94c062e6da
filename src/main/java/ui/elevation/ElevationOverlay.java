package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import no.soldetec.norgeskart.R;

/** Utility class for applying color overlays to elevated surfaces. 
    * 
   * An elevation overlay is a semi-transparent color applied over a surface. The opacity of the overlay 
   * is determined based on the elevation of the surface. 
   * */
public final class ElevationOverlay {
    /**
     * The overlay is applied only when this is true; otherwise overlayColor returns its input
     * unchanged.
     */
    public final boolean enabled;
    public final int elevationColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    // Alpha applied to the accent color before it is composited over the surface
    public static final int ALPHA_FLOOR = (int) Math.round(255.0 * 0.02);

    public ElevationOverlay(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(
                context,
                R.attr.elevationOverlayEnabled,
                false);
        this.elevationColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Calculates the resulting surface color, with elevation overlay if necessary.
     *
     * @param originalColor the original surface color
     * @param elevation     the elevation of the surface in pixels
     * @return the resulting surface color with elevation overlay applied
     */
    public final int overlayColor(int originalColor, float elevation) {
        // Only colors whose RGB equals surfaceColor get an overlay. Alpha is ignored in this
        // comparison.
        if (!enabled || ColorUtils.setAlphaComponent(originalColor, 255) != surfaceColor) {
            return originalColor;
        }
        float overlayAlphaFraction = 0.0f;
        // A density or elevation of zero or less leaves the fraction at 0. Example: 4 dp gives (ln
        // 5 × 4.5 + 2) / 100 ≈ 0.092.
        if (!(this.density <= 0) && !(elevation <= 0)) {
            float elevationDp = elevation / density;
            overlayAlphaFraction = ((float) Math.log1p(elevationDp) * 4.5f + 2f) / 100f;
            // The cap only matters for extreme elevations, where log1p(elevationDp) exceeds about
            // 21.8.
            overlayAlphaFraction = Math.min(overlayAlphaFraction, 1f);
        }
        // The input alpha is set aside so blending works on the opaque color, then restored on the
        // result.
        final int originalAlpha = Color.alpha(originalColor);
        final int originalColorOpaque = ColorUtils.setAlphaComponent(originalColor, 255);
        final int elevationOverlayComponent = MaterialColors.layer(originalColorOpaque, this.elevationColor, overlayAlphaFraction);
        final int elevatedSurfaceColor;
        // The accent layer is added only when some overlay was applied and accentColor is
        // non-zero. Its alpha is ALPHA_FLOOR, which is round(255 × 0.02) = 5.
        if (overlayAlphaFraction > 0.0f && this.accentColor != 0) {
            final int accentColorOpaque = ColorUtils.setAlphaComponent(this.accentColor, ALPHA_FLOOR);
            final int accentOverlayComponent = ColorUtils.compositeColors(accentColorOpaque, elevationOverlayComponent);
            elevatedSurfaceColor = ColorUtils.setAlphaComponent(accentOverlayComponent, originalAlpha);
        } else {
            elevatedSurfaceColor = ColorUtils.setAlphaComponent(elevationOverlayComponent, originalAlpha);
        }
        return elevatedSurfaceColor;
    }

}
