/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.valletra.htstudio.snapshot.screenshot;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.valletra.htstudio.snapshot.screenshot.permission.C2D_MESSAGE";
  }
}
