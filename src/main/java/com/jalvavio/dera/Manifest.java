/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.jalvavio.dera;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalvavio.dera.permission.C2D_MESSAGE";
  }
}
