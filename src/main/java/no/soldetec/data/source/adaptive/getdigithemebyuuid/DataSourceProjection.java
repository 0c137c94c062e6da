/*
 * Carries a theme's data-source projection as an integer EPSG code and a proj4j definition string,
 * bound from data_source_projection.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

public class DataSourceProjection {

    private int epsg;
    private String proj4j;

    public int getEpsg() {
        return epsg;
    }

    public String getProj4j() {
        return proj4j;
    }

    public void setEpsg(int epsg) {
        this.epsg = epsg;
    }

    public void setProj4j(String proj4j) {
        this.proj4j = proj4j;
    }
}
