/*
 * Mutable record of a user's stored sign-in data, read and written as a single row by the
 * credentials table class.
 */
package app.storage;

import java.util.ArrayList;

public final class GarveTorCredentials {
    public String username;
    public String password;
    public ArrayList<String> roles;
    public long expiryTime;
    public String userUuid;
    public int userId;
    public boolean rememberUser = false;
}
