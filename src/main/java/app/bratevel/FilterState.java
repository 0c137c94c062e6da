/*
 * A plain holder of six activity flags, all false until set.
 */
package app.bratevel;

import java.util.Observable;

public class FilterState extends Observable {
    public boolean hiking = false;
    public boolean biking = false;

    public boolean paddling = false;
    public boolean skiing = false;
    public boolean fishing = false;
    public boolean other = false;


}
