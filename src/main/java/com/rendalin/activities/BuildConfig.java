package com.rendalin.activities;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
