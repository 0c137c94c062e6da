package app.garvetor;

/**
 * The screen that lists friluftsråd (council) rows (GarveTorDetailsFragment); a row casts it back
 * to that screen to open the council's page.
 */
public interface CouncilListener {
}
