package app.config;

/**
 * Why a read request for an import could not be built.
 */
public enum RequestStatus {
    ERROR,
    NO_PARENT_OBJECTS
}
