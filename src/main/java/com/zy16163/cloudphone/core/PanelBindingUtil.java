/*
 * Holds no members; its private constructor prevents creating any instances.
 */
package com.zy16163.cloudphone.core;

public final class PanelBindingUtil {

  private PanelBindingUtil() {
  }
}
