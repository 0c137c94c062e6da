package app.callback2;

/** How search hits are sorted: by distance to the GPS position, to the crosshair, or by score. */
public enum SortOrder {
    GPS,
    CrossHair,
    Standard
}
