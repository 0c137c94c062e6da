package app.callback2;

/**
 * One culture-history point as listed and shown in details. Distances are in metres and a negative
 * distance means none is known; bearings are in degrees.
 */
public final class CultureHistoryItem {
    /** Shape id of the point in the points store. */
    public long shapeId;
    /** Id of the form record that holds the item. */
    public long recordId;
    public long schemaId;
    public String dataTable;
    public String datasetName;
    public String title;
    public String description;
    public String summary;
    public String period;
    public String occupancy;
    public String shortText;
    public String longText;
    public String source;
    public String provider;
    public String copyright;
    public String link;
    public String imageUrl;
    public String videoUrl;
    public Object thumbnailOptions;
    public String archiveId;
    public String externalId;
    public boolean favorite;
    public boolean saved;
    public float distanceToCenter = -1.0F;
    public float bearingToCenter;
    public float distanceToOwnPosition = -1.0F;
    public float bearingToOwnPosition;
}
