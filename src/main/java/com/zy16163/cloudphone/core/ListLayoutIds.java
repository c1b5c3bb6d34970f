/*
 * Holds one layout resource id as a compile-time constant.
 */
package com.zy16163.cloudphone.core;

public final class ListLayoutIds {

  public static final int layoutId = 2131427482;
}
