package app.sync;

/**
 * Sync states of a record, from local only to deleted on the server.
 */
public enum SyncState {
    LOCAL_ONLY,
    ON_SERVER,
    ON_SERVER_EDITED_LOCAL,
    ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL,
    DELETED_ON_SERVER;

    private SyncState() {
    }
}
