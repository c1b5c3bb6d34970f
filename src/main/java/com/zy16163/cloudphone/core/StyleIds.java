/*
 * Resource id constants: one assigned from a literal in a static block, one copied from R.style.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

public final class StyleIds {

  public static final int resourceId;

  static {
    resourceId = 2131034215;
  }

  public static final int dialogTheme = R.style.CustomDialog;
}
