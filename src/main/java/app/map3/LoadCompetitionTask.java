package app.map3;

/**
 * A map list screen (MapLayerListFragment, CacheSettingsFragment) that opens a MapInfoFragment;
 * the info fragment keeps it as its callback.
 */
public interface LoadCompetitionTask {
}
