package app.storage;

/**
 * One registered visit (check-in) at a GarveTor destination, as read from the Trips service and
 * stored in garvetor_registered_visited. Field names follow the table's columns.
 */
public final class RegisteredVisited {
	/** Row id in garvetor_registered_visited (_id), set when read from the table. */
	public Long databaseId;
	/** Id of the trip (check-in) at the service. */
	public Long id;
	public final Long competition_id;
	public final Long create_date;
	/** Visit time, epoch milliseconds. */
	public final Long date;
	public final String description;
	public final String kommune;
	public final String name;
	public final String nick_name;
	public final Integer points;
	/** Id of the destination (turmål). */
	public final Long turmaal_id;
	public final Integer turmaal_kommune;
	public final String turmaal_navn;
	public final Long user_id;
	public final Integer visits;

	public RegisteredVisited(Long id, Long competition_id, Long create_date, Long date, String description,
			String kommune, String name, String nick_name, Integer points, Long turmaal_id,
			Integer turmaal_kommune, String turmaal_navn, Long user_id, Integer visits) {
		this.id = id;
		this.competition_id = competition_id;
		this.create_date = create_date;
		this.date = date;
		this.description = description;
		this.kommune = kommune;
		this.name = name;
		this.nick_name = nick_name;
		this.points = points;
		this.turmaal_id = turmaal_id;
		this.turmaal_kommune = turmaal_kommune;
		this.turmaal_navn = turmaal_navn;
		this.user_id = user_id;
		this.visits = visits;
	}
}
