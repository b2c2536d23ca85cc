/*
 * Holds admin and HR flags and a domain. The flag getters turn an unset, null Boolean into false
 * instead of unboxing null.
 */
package com.lorrera.app.models;

public class AuthProfile {
  private Boolean isAdmin;
  private Boolean isHR;
  private String domain;

  public AuthProfile() {
  }

  public boolean isAdmin() {
    if (isAdmin != null) {
      return isAdmin;
    } else {
      return false;
    }
  }

  public boolean isHR() {
    if (isHR != null) {
      return isHR;
    } else {
      return false;
    }
  }

  public String getDomain() {
    return domain;
  }
}
