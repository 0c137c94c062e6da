/*
 * Turns a field value that names an Android string resource into that resource's text.
 */
package no.soldetec.data.model.metadata;

import no.soldetec.ApplicationController;

public class MetadataUtility {

    public static String handleTextAttribute(String fieldValue){
        // Text after the first slash is the resource name; when no such resource exists, the value
        // comes back unchanged.
        if (fieldValue.contains("@string")) {
            int j = fieldValue.indexOf("/");
            String s = fieldValue.substring(j + 1);
            int resId = ApplicationController.instance.getResources().getIdentifier(s, "string", ApplicationController.instance.getPackageName());
            if (resId != 0)
                fieldValue = ApplicationController.instance.getResources().getString(resId);
        }
        return fieldValue;
    }

}
