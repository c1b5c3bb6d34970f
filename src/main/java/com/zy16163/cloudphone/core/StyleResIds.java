/*
 * Holds two style resource ids as compile-time int constants.
 */
package com.zy16163.cloudphone.core;

public final class StyleResIds {
  public static final int STYLE_PRIMARY = 0x7f0f01f7;

  public static final int STYLE_SECONDARY = 0x7f0f01f8;
}
