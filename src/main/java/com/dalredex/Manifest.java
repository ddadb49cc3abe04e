/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.dalredex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dalredex.permission.JPUSH_MESSAGE";
  }
}
