/*
 * Integer identifiers as compile-time constants, with one alias and one value taken from the
 * generated R class.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

public final class ViewTypes {
  public static final int cardRadius = 2131427605;
  public static final int cardElevation = 2131427606;
  public static final int cardMargin = 2131427607;
  public static final int cardStroke = 2131427608;

  /**
   * Alias of cardStroke: both names carry the same value and cannot be told apart at runtime.
   */
  public static final int couponItem = cardStroke;
  public static final int RECHARGE_ITEM = R.layout.recharge_item;
}
