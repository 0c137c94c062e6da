package app.about;

/**
 * The screen that hosts a BriviMexAboutView (TripsFragment). The view's click listener casts it
 * back to that screen to act on its buttons.
 */
public interface BriviMexAboutListener {
}
