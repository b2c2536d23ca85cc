/*
 * Carries a connection name that nothing in this class sets; the getter returns whatever is
 * stored.
 */
package com.lorrera.app.models;

public class AuthConnection {

  private String connectionName;

  public AuthConnection() {}

  public String getConnectionName() {
    return connectionName;
  }
}
