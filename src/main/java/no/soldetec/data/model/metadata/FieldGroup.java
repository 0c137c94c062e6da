/*
 * Named, ordered group of fields that can be filled from one delimited string:
 * setCompactifiedValues splits on the sep regex and gives the i-th piece to the i-th added field.
 */
package no.soldetec.data.model.metadata;

import java.util.ArrayList;

public class FieldGroup {

    private ArrayList<Field> groupFields = new ArrayList<Field>();

    private String groupName;

    public FieldGroup(String name) {
        setGroupName(name);
    }

    public void addField(Field field) {
        groupFields.add(field);
    }

    public void setCompactifiedValues(String sep, String compactifiedValues) {
        String value[] = compactifiedValues.split(sep);
        // More pieces than fields throws IndexOutOfBoundsException.
        for (int i = 0; i < value.length; i++) {
            Field f = groupFields.get(i);
            f.setValue(value[i], null, null);
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
