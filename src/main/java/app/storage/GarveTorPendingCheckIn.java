/*
 * Record of a visit check-in kept in the pending table. Identity, destination, visitor and visit
 * time are fixed at construction, while the success flag and status can change afterwards.
 */
package app.storage;

import garvetor.GarveTorPendingOperation;

public final class GarveTorPendingCheckIn {
    /**
     * The constructor does not set this, so it starts as null.
     */
    public GarveTorPendingOperation status;

    /**
     * Row id taken from the pending table's _id column.
     */
    public final long id;
    public final String destId;
    public final String destName;
    public final String nickname;
    public final Integer userId;
    public final long visitedTime;
    public boolean succeeded;

    public GarveTorPendingCheckIn(long id, String destId, String destName, String nickname, Integer userId, Integer bedriftId, long visitedTime, boolean succeeded) {
        this.id = id;
        this.destId = destId;
        this.destName = destName;
        this.nickname = nickname;
        this.userId = userId;
        this.visitedTime = visitedTime;
        this.succeeded = succeeded;
    }
}
