/*
 * Holds the key-value entries that Column and DigTheme scan for settings such as decimals and
 * dependency.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import java.util.List;

public class Config {

    private List<ConfigKeyValue> configs;

    public List<ConfigKeyValue> getConfigs() {
        return configs;
    }

    public void setConfigs(List<ConfigKeyValue> configs) {
        this.configs = configs;
    }
}
