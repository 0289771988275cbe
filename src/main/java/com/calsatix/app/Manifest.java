/*
 * Declares the app's custom permission name as a public string constant.
 */
package com.calsatix.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.x_gps.app.permission.C2D_MESSAGE";
  }
}
