/*
 * Holds a private static flag that starts false; isEnabled reports it.
 */
package com.zy16163.cloudphone.core;

@Deprecated
public class FeatureFlags {
  private static boolean enabled = false;

  public static boolean isEnabled() {
    return enabled;
  }
}
