package app.track;

/**
 * Track adds nothing to BaseTrack.
 */
public final class Track extends BaseTrack {}
