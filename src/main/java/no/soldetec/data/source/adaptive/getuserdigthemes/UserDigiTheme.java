/*
 * Holds one theme entry: its uuid, its name and a modify_date string.
 */
package no.soldetec.data.source.adaptive.getuserdigthemes;

public class UserDigiTheme implements Cloneable {
    public String uuid;
    public String name;
    public String modify_date;

    /**
     * Parses the text between the first '(' and the first ')', so "x(42)y" gives 42. A missing ')'
     * or non-numeric content throws, and a null modify_date gives a NullPointerException.
     */
    public long getModifyDateAsLong() {
        String n = modify_date;
        return Long.parseLong(n.substring(n.indexOf('(')+1,n.indexOf(')')));
    }

    public String getModify_date() {
        return modify_date;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
