package app.list;

/**
 * The registration list screen that a DigithemeRegistrationAdapter belongs to; the row actions
 * cast it back to that screen.
 */
public interface DigithemeRegistrationListener {
}
