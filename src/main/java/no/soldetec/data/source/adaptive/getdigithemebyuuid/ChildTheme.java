/*
 * Describes a child theme reached through a foreign-key column and derives two names from it, each
 * computed on first call and then cached.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildTheme {
    private String fk_column;
    private String theme_uuid;
    private String name;
    private String localFKColumn = null;
    private String formTableName;

    /**
     * Prefixes the uuid with DigiTheme_ after turning hyphens into underscores, so uuid ab-cd
     * gives DigiTheme_ab_cd.
     */
    public String getFormTableName() {
        if (formTableName == null) {
            formTableName = "DigiTheme_" + theme_uuid.replace('-', '_');
        }
        return formTableName;
    }

    /**
     * Replaces every fk in fk_column with fklocal, so fk_parent becomes fklocal_parent.
     */
    public String getLocalFKColumn() {
        if (localFKColumn == null) {
            localFKColumn = fk_column.replace("fk","fklocal");
        }
        return localFKColumn;
    }

    public String getFk_column() {
        return fk_column;
    }

    public String getName() {
        return name;
    }

    public String getTheme_uuid() {
        return theme_uuid;
    }

    public void setFk_column(String fk_column) {
        this.fk_column = fk_column;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTheme_uuid(String theme_uuid) {
        this.theme_uuid = theme_uuid;
    }
}
