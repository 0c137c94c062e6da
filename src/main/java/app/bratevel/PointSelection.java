package app.bratevel;

import java.util.Observable;

/**
 * Trip types and difficulties chosen in the GarveTor filter; every field starts false.
 */
public class PointSelection extends Observable {
    public boolean hiking = false;
    public boolean biking = false;
    /** Stroller trips ("Trilletur"). */
    public boolean buggy = false;
    public boolean nearby = false;
    public boolean skiing = false;
    public boolean paddle = false;
    public boolean other = false;

    public boolean easy = false;
    public boolean medium = false;
    public boolean hard = false;
    public boolean expert = false;
}
