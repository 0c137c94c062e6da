package util2;

import java.util.Locale;

/**
 * Ranking of search results against the typed term.
 */
public final class Helpers {

    private Helpers() {
    }

    /**
     * How well {@code name} matches {@code term}, lower is better (results are sorted ascending):
     * 0 same text, 1 name starts with the term, 2 a word of the name starts with it, 3 the name
     * contains it, else 4 plus the edit distance between the two. Case is ignored.
     */
    public static int matchScore(String name, String term) {
        if (name == null) {
            return Integer.MAX_VALUE;
        }
        String n = name.toLowerCase(Locale.ROOT).trim();
        String t = term.toLowerCase(Locale.ROOT).trim();
        if (n.equals(t)) {
            return 0;
        }
        if (n.startsWith(t)) {
            return 1;
        }
        int index = n.indexOf(t);
        if (index > 0) {
            char before = n.charAt(index - 1);
            return Character.isLetterOrDigit(before) ? 3 : 2;
        }
        return 4 + editDistance(n, t);
    }

    private static int editDistance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
