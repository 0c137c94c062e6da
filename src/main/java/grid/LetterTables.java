package grid;

import java.util.HashMap;
import java.util.Map;

/**
 * Letter tables of the MGRS 100 km squares (GridConverter.toMgrs/fromMgrs). Column letters run
 * A–Z without I and O (24), in three sets of eight that follow the zone; row letters run A–V
 * without I and O (20) and repeat every 2,000 km.
 *
 * columnLetterMap maps the one-based column number 1–24 to its letter, and columnLetters holds the
 * same letters from index 0. rowLetterMap maps the row number 0–19 to its letter, and rowLetters
 * holds them at the same indices: row 1 is 'A' (the first row of odd zones) and row 6 is 'F' (the
 * first row of even zones), so row 0 is 'V'.
 */
public final class LetterTables {
    public static final String COLUMN_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    public static final String ROW_ALPHABET = "ABCDEFGHJKLMNPQRSTUV";

    public final String[] columnLetters;
    public final String[] rowLetters;
    public final Map<Integer, String> columnLetterMap = new HashMap<>();
    public final Map<Integer, String> rowLetterMap = new HashMap<>();

    /** The argument (GridConverter passes 12) does not change the tables. */
    public LetterTables(int unused) {
        columnLetters = new String[COLUMN_ALPHABET.length()];
        for (int i = 0; i < columnLetters.length; i++) {
            columnLetters[i] = String.valueOf(COLUMN_ALPHABET.charAt(i));
            columnLetterMap.put(i + 1, columnLetters[i]);
        }
        int rows = ROW_ALPHABET.length();
        rowLetters = new String[rows];
        for (int i = 0; i < rows; i++) {
            // Row i holds the letter after i − 1, wrapping, so row 0 is the last letter.
            rowLetters[i] = String.valueOf(ROW_ALPHABET.charAt((i + rows - 1) % rows));
            rowLetterMap.put(i, rowLetters[i]);
        }
    }
}
