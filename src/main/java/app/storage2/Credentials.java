/*
 * Holds one user's login data; CredentialsDao stores each of the three role lists as a
 * semicolon-joined string.
 */
package app.storage2;

import java.util.ArrayList;

public final class Credentials
{
  public String userUuid;
  public String username;
  public String password;
  public long expiryTime;
  public boolean rememberUser;
  public ArrayList roles;
  public ArrayList groupRoles;
  public ArrayList rolesInternal;

  public Credentials()
  {
    this.rememberUser = false;
  }
}
