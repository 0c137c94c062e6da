package app.about;

/**
 * The screen that hosts a GarveTorAboutView (GarveTorTabFragment). The view's click listener casts
 * it back to that screen to act on its buttons.
 */
public interface GarveTorAboutListener {
}
