/*
 * Colour identifiers as int constants; link comes from the generated R class.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

public final class ResColors {
  public static final int colorAccent = 2131034211;
  public static final int colorPrimary = 2131034215;

  public static final int link = R.color.protocol_link;
}
