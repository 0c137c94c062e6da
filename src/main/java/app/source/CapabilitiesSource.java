package app.source;

/**
 * A task that reads a map server's capabilities document with a CapabilitiesHandler.
 */
public interface CapabilitiesSource {
}
