package navigation;

/**
 * Marks the activity that hosts the settings list; the list casts its activity to it before it
 * opens an entry.
 */
public interface NavigationBackListener {
}
