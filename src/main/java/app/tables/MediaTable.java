package app.tables;

import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;

/**
 * The "Media" registration table: photos and videos owned by registrations.
 */
public final class MediaTable {

    private MediaTable() {
    }

    /**
     * The table's store, or null when no Media form is installed.
     */
    public static RegistrationsDao getInstance() {
        return (RegistrationsDao) ApplicationController.instance.getApplicationModel().getProvider("Media");
    }
}
