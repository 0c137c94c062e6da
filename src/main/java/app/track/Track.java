package app.track;

/**
 * Track adds nothing to Track2.
 */
public final class Track extends Track2 {}
