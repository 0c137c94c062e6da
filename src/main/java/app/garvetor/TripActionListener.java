package app.garvetor;

/**
 * The screen that acts on a BriviMex trip row (TripsFragment): the row holder casts it back to
 * that screen to open, navigate to or show the trip.
 */
public interface TripActionListener {
}
