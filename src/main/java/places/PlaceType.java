package places;

/**
 * Kind of a place-name hit. displayTitle is the title the search filter menu lists; lower-cased it
 * is the text the filter maps back to the type.
 */
public enum PlaceType {
    None("Ingen"),
    Villag("Tettsted"),
    Municipality("Kommune"),
    City("By"),
    Bridge("Bru"),
    River("Elv"),
    Farm("G\u00e5rd"),
    Mountain("Fjell"),
    Church("Kirke"),
    School("Skole"),
    Lake("Tjern"),
    Other("Annet");

    public final String displayTitle;

    PlaceType(String displayTitle) {
        this.displayTitle = displayTitle;
    }
}
