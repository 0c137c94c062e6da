/*
 * Groups an untyped item list under a title and subtitle.
 */
package app.callback2;

import java.util.ArrayList;

public final class PlaceSection {

    public String title, subtitle;
    public ArrayList items;

}
