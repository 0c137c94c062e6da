package app.list;

/**
 * Marks the screen that lists a census record's apartments; an apartment row casts it back to that
 * screen to open the apartment's occupants.
 */
public interface ApartmentListener {
}
