package com.zy16163.cloudphone.core;

public final class StyleIds {

  /**
   * Assigned once in the static block.
   */
  public static final int resourceId;

  static {
    resourceId = 2131034215;
  }
}
