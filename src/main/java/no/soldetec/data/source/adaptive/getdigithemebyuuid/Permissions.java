/*
 * Holds access flags bound from a theme's permissions property; DigTheme.isEditable combines write
 * and project_write. Unknown properties are ignored when binding, and any flag missing from the
 * JSON stays false.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Permissions {

    private boolean admin;
    private boolean read;
    private boolean readOwned = false;
    private boolean write;
    private boolean project_write = false;

    public boolean isAdmin() {
        return admin;
    }

    public boolean isProject_write() {
        return project_write;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isReadOwned() {
        return readOwned;
    }

    public boolean isWrite() {
        return write;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setProject_write(boolean project_write) {
        this.project_write = project_write;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setReadOwned(boolean readOwned) {
        this.readOwned = readOwned;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }
}
