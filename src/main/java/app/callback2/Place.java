/*
 * Holds one place with a name, an address built from parts, coordinates, a type and two distances.
 * The constructors fill it either from separate address parts or from a PlaceInfo, and they score
 * the name only when a term is given. compareTo orders places by whichever field the shared
 * sortMode selects.
 */
package app.callback2;

import android.location.Location;

import app.map.GeoPoint;
import places.PlaceType;

import java.util.Locale;

import util2.Helpers;

/**
 * Place class.
 */
public final class Place implements Comparable {

    /**
     * This is shared by every Place and read on each comparison, so set it before sorting.
     */
    public static SortOrder sortMode = SortOrder.Standard;

    /**
     * Both fields start empty so the constructors can append parts and use length to decide on
     * separators.
     */
    public String name = "", address = "";
    public final Double longitude, latitude;
    public PlaceType placeType = PlaceType.None;
    public String typeLabel = "";
    public double distance = 0.0;
    public double altDistance = 0.0;
    /**
     * This stays 0 when no search term is passed.
     */
    public int matchScore = 0;

    /**
     * Place class.
     * @param street road street
     * @param houseNumber number
     * @param postalCity city
     * @param name name
     * @param lat latitude
     * @param lon longitude
     * @param term search term, may be null
     */
    public Place(String street, String houseNumber, String postalCity, final String name, final double lat, final double lon, final String term ) {
        super();

        this.name = name;
        // Null or empty parts are skipped, with a space before the house number and a comma before
        // the city; for example "S", "7", "C" gives "S 7, C" and null, "7", "C" gives "7, C".
        if (street!=null && street.length()>0)      this.address += street;
        if (houseNumber!=null && houseNumber.length()>0) { if (this.address.length() > 0) this.address += " "; this.address += houseNumber; }
        if (postalCity!=null && postalCity.length()>0)  { if (this.address.length() > 0) this.address += ", "; this.address += postalCity; }

        this.latitude = lat;
        this.longitude = lon;
        new GeoPoint(this.latitude, this.longitude);

        if (term != null) this.matchScore =  Helpers.matchScore(this.name,term);

    }

    /**
     * Place object.
     * @param p PlaceInfo
     * @param term search term, may be null
     */
    public Place(PlaceInfo p, final String term) {
        super();

        // The PlaceInfo address becomes the display name, and the local copy is what gets scored
        // against the term.
        String name = this.name = p.address;

        if (p.id!=null && p.id.length()>0) {
            // Only the first character is upper-cased, so "elv" gives "Elv"; with a null or empty
            // id, typeLabel stays "" and placeType stays None.
            this.typeLabel = p.id.substring(0,1).toUpperCase() + p.id.substring(1);

            // Maps the lower-cased type title to a place type
            PlaceType type;
            // Locale.ROOT keeps the lower-casing independent of the device locale, and titles not
            // listed become Other.
            switch (p.id.toLowerCase(Locale.ROOT)) {
                case "bruk (gardsbruk)": type = PlaceType.Farm; break;
                case "tettsted": type = PlaceType.Villag; break;
                case "kommune": type = PlaceType.Municipality; break;
                case "by": type = PlaceType.City; break;
                case "bru": type = PlaceType.Bridge; break;
                case "elv": type = PlaceType.River; break;
                case "gard": type = PlaceType.Farm; break;
                case "fjell": type = PlaceType.Mountain; break;
                case "ingen": type = PlaceType.None; break;
                case "kirke": type = PlaceType.Church; break;
                case "skole": type = PlaceType.School; break;
                case "tjern": type = PlaceType.Lake; break;
                default: type = PlaceType.Other; break;
            }
            this.placeType = type;
        }
        if ( p.label != null) {
            // Label and category are joined with " - ", and a lone label gets no leading separator
            // because address starts empty.
            if (this.address.length() > 0) this.address += " - ";
            this.address += p.label;
        }
        if (p.category != null) {
            if (this.address.length() > 0) this.address += " - ";
            this.address += p.category;
        }


        this.latitude = p.latitude;
        this.longitude = p.longitude;

        new GeoPoint(this.latitude, this.longitude);
        if (term != null) this.matchScore = Helpers.matchScore(name,term);
    }

    /**
     * Updates the distance from the given point.
     */
    public final void updateDistance(double lat, double lon ) {
        Double latitude = this.latitude;
        Double longitude = this.longitude;
        if (latitude != null && longitude != null) {

            float[] results = new float[1];
            // distanceBetween writes metres into results[0].
            Location.distanceBetween(lat, lon, latitude, longitude, results); this.distance = results[0]; }
    }

    /**
     * Updates the alternative distance from the given point.
     */
    public final void updateAltDistance(double lat, double lon ) {
        Double latitude = this.latitude;
        Double longitude = this.longitude;
        if (latitude != null && longitude != null ) {
            float[] results = new float[1];
            Location.distanceBetween(lat, lon, latitude, longitude, results); this.altDistance = results[0]; }
    }

    /**
     * Compare fun.
     * @param other other place
     * @return int
     */
    @Override	public final 	int     compareTo(Object other) {
        Place that = (Place) other;

        // The choice depends on the enum constant's position: 0 sorts by distance, 1 by
        // altDistance, 2 by matchScore, and any other makes all places equal. Each order is
        // ascending, so this.distance 5 against that.distance 3 returns 1 and places this after
        // that.
        switch (Place.sortMode.ordinal()) {
            case 0:  return that.distance < this.distance ? 1 : (that.distance > this.distance ? -1 : 0);
            case 1:    return that.altDistance < this.altDistance ? 1 : (that.altDistance > this.altDistance ? -1 : 0);
            case 2: return  that.matchScore < this.matchScore ? 1 : (that.matchScore > this.matchScore ? -1 : 0);

            default: return 0;
        }

    }

    /**
     * Equals override.
     * @param other other object
     * @return boolean
     */
    @Override	public final 	boolean equals(Object other) {

        if ( other instanceof Place ) {
           Place that = ( Place ) other;
           // Distance is part of equality, so the same place measured from two points is not equal
           // to itself.
           return this.name.equals(that.name) && this.address.equals(that.address) && this.distance == that.distance;
       }
        return false;

    }

}
