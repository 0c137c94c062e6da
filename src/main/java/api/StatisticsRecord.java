package api;

/**
 * A statistics record of Play services' API manager; the runnable that gets one only checks that
 * it is there.
 */
public final class StatisticsRecord {
}
