package com.dalredex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
