package app.storage;

/**
 * A competition that a family member has joined, as read from GetJoinedCompetitions and stored in
 * garvetor_joined.
 */
public final class CompetitionEntry {
    /** Row id in garvetor_joined (_id), set when read from the table. */
    public long rowId;
    /** Id of the joined-competition entry. */
    public long id;
    public final Long competitionId;
    public final Long createDate;
    public final Long startDate;
    public final Long endDate;
    public final String nickName;
    public final String parentUserUuid;
    public final Integer userId;

    public CompetitionEntry(long id, Long competitionId, Long createDate, Long startDate, Long endDate,
                            String nickName, String parentUserUuid, long userId) {
        this.id = id;
        this.competitionId = competitionId;
        this.createDate = createDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.nickName = nickName;
        this.parentUserUuid = parentUserUuid;
        // User ids are ints everywhere else in the app (credentials, family members).
        this.userId = (int) userId;
    }
}
