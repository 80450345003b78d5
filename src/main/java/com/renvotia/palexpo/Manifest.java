package com.renvotia.palexpo;

/**
 * The permission name is prefixed with the application id, com.renvotia.odm.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.renvotia.odm.permission.C2D_MESSAGE";
  }
}
