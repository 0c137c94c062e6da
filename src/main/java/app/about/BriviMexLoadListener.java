package app.about;

/**
 * The screen that hosts a BriviMexLoadView (TripsFragment) and is told when the load is done.
 */
public interface BriviMexLoadListener {
}
