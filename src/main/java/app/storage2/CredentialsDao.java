/*
 * Persists one set of login credentials in the credentials table. saveCredentials clears the table
 * before inserting, and loadCredentials reads back the first row it finds, turning each
 * semicolon-joined role column into a list. clearCredentials, loadCredentials and saveCredentials
 * each return without touching the table while setDatabase has not supplied a handle. onUpgrade
 * adds the two role columns that later schema versions introduced.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import no.soldetec.ApplicationController;

public final class CredentialsDao implements SqlTable
{
  public SQLiteDatabase database;

  public CredentialsDao()
  {
  }

  public static CredentialsDao getInstance() {
    return ((CredentialsDao)ApplicationController.instance.getServiceRegistry().getProvider("credentials"));
  }

  public final void clearCredentials()
  {
    try {
      if (this.database != null) {
        // A null where clause and null arguments delete every row; an SQLiteException here is
        // ignored.
        this.database.delete("credentials", null, null);
      }
    } catch (SQLiteException e) {
    }
  }

  public final Credentials loadCredentials() {
    Cursor result = null;
    try {
      if (this.database != null) {
        result = this.database.query("credentials", null, null, null, null, null, null);
        if (result.getCount() > 0) {
          result.moveToFirst();
          Credentials credentials = new Credentials();
          // Columns are read by position, which follows the create statement order: 1 username, 2
          // password, 3 expirytime, 4 remember_user, 5 roles, 6 user_uuid, 7 group_roles, 8
          // roles_internal. onUpgrade adds group_roles before roles_internal, so upgraded tables
          // keep the same order.
          credentials.username = result.getString(1);
          credentials.password = result.getString(2);
          credentials.expiryTime = result.getLong(3);
          credentials.rememberUser = (result.getInt(4) != 0);
          String rolesString = result.getString(5);
          // An empty string gives an empty list, because "".split(";") would return one empty
          // element. For example, "admin;editor" gives [admin, editor].
          String[] rolesArray = rolesString.isEmpty() ? new String[0] : rolesString.split(";");
          credentials.roles = new ArrayList();
          Collections.addAll(credentials.roles, rolesArray);
          credentials.userUuid = result.getString(6);

          credentials.rolesInternal = new ArrayList();
          String rolesStringInternal = result.getString(8);
          // These two columns were added by upgrades, so older rows can hold null there, and a
          // null value leaves the list empty.
          if (rolesStringInternal != null) {
            String[] rolesArrayInternal = rolesStringInternal.isEmpty() ? new String[0] : rolesStringInternal.split(";");
            Collections.addAll(credentials.rolesInternal, rolesArrayInternal);
          }

          credentials.groupRoles = new ArrayList();
          String groupRolesString = result.getString(7);
          if (groupRolesString != null) {
            String[] groupRolesArray = groupRolesString.isEmpty() ? new String[0] : groupRolesString.split(";");
            Collections.addAll(credentials.groupRoles, groupRolesArray);
          }
          return credentials;
        }
      }
      return null;
    } catch (SQLiteException e) { return null; } finally {
      if (result != null)
        result.close();
    } }

  public final synchronized void saveCredentials(Credentials credentials) {
    if (this.database == null) {
      return;
    }

    // Earlier rows are deleted first, so after a successful save the table holds only this set,
    // which is the row loadCredentials reads back.
    clearCredentials();
    try
    {
      ContentValues content = new ContentValues();
      content.put("username", credentials.username);
      content.put("password", credentials.password);
      content.put("expirytime", Long.valueOf(credentials.expiryTime));
      content.put("remember_user", Integer.valueOf(credentials.rememberUser ? 1 : 0));
      // Roles are joined with ';' and no trailing separator: [a, b, c] becomes "a;b;c", and a null
      // or empty list becomes an empty string.
      String rolesString = "";
      if (credentials.roles != null) {
        for (String role : (ArrayList<String>) credentials.roles) {
          if (rolesString.length() > 0)
            rolesString = rolesString + ";" + role;
          else
            rolesString = rolesString + role;
        }
      }
      content.put("roles", rolesString);

      String rolesStringInternal = "";
      if (credentials.rolesInternal != null) {
        for (String role : (ArrayList<String>) credentials.rolesInternal) {
          if (rolesStringInternal.length() > 0)
            rolesStringInternal = rolesStringInternal + ";" + role;
          else
            rolesStringInternal = rolesStringInternal + role;
        }
      }
      content.put("roles_internal", rolesStringInternal);

      String groupRolesString = "";
      if (credentials.groupRoles != null) {
        for (String role : (ArrayList<String>) credentials.groupRoles) {
          if (groupRolesString.length() > 0)
            groupRolesString = groupRolesString + ";" + role;
          else {
            groupRolesString = groupRolesString + role;
          }
        }
      }
      content.put("group_roles", groupRolesString);

      content.put("user_uuid", credentials.userUuid);

      this.database.insert("credentials", null, content);
    }
    catch (Exception e) {
      Log.e("CredentialsDAO", "Insert of new credential in database failed"); }
  }

  @Override
  public String getTableName()
  {
    return "credentials";
  }

  @Override
  public String getCreateStatement() {
    return "create table " + "credentials" + " (_id " + "integer primary key autoincrement" + ", username text, password text, expirytime integer, remember_user integer, roles text, user_uuid text, group_roles text, roles_internal text)";
  }

  @Override
  public String[] getIndexStatements()
  {
    return new String[0];
  }

  /**
   * DatabaseHelper calls this only when the credentials table already exists. Each step runs when
   * oldVersion is below its threshold: upgrading from 18 adds both columns, while upgrading from
   * 20 adds only roles_internal. An SQLException from ALTER TABLE, as when the column is already
   * there, is logged and the next step still runs.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    if (oldVersion < 19)
      try
      {
        String sql = "ALTER TABLE credentials ADD COLUMN group_roles text";
        database.execSQL(sql);
      } catch (SQLException e) {
        Log.i("CredentialsDAO", "group_roles column already exist in credentials");
      }
    if (oldVersion < 23)
      try
      {
        String sql = "ALTER TABLE credentials ADD COLUMN roles_internal text";
        database.execSQL(sql);
      } catch (SQLException e) {
        Log.i("CredentialsDAO", "roles_internal column already exist in credentials");
      }
  }

  @Override
  public void setDatabase(SQLiteDatabase database)
  {
    this.database = database;
  }
}
