/*
 * Mutable holder: text, sort order, limit starting at 0, optional scale.
 */
package garvetor;

public final class ConfigValues {
    public String text;
    public Integer sortOrder;
    public Integer limit = 0;
    public Double scale = null;
}
