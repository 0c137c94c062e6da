package callbacks;

/**
 * Told when a navigation view's location permission request has been answered.
 */
public interface NavigationListener {
    void onNavigation();
}
