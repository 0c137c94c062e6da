package app.bratevel;

/**
 * A listener that a FriluftsraadSelectDialog can hold for the friluftsråd chosen in it.
 */
public interface FriluftsraadSelectListener {
}
