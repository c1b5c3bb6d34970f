/*
 * Keeps a single layout resource id as a compile-time int constant.
 */
package com.zy16163.cloudphone.core;

public final class SingleListLayoutIds {

  public static final int layoutId = 2131689778;
}
