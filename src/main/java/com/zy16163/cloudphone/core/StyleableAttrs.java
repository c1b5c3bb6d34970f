package com.zy16163.cloudphone.core;

// Attribute arrays, each with the index of its single entry.
public final class StyleableAttrs {
  /**
   * Every index is 0 because each array holds exactly one attribute.
   */
  public static final int primaryNameIndex = 0;

  public static final int secondaryNameIndex = 0;

  public static final int customAttrIndex = 0;

  /**
   * The first two arrays hold the same single framework attribute id.
   */
  public static final int[] primaryNameAttrs = {
      0x01010003
  };

  public static final int[] secondaryNameAttrs = {
      0x01010003
  };

  public static final int[] customAttrs = {
      0x7f030151
  };
}
