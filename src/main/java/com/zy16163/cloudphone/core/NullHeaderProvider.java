/*
 * Single shared HeaderProvider whose getHeaders always returns null. The private constructor makes
 * getInstance the only way to obtain it.
 */
package com.zy16163.cloudphone.core;

import java.util.Map;

public final class NullHeaderProvider implements HeaderProvider {
  private static final NullHeaderProvider INSTANCE = new NullHeaderProvider();

  private NullHeaderProvider() {
  }

  public static NullHeaderProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public Map<String, String> getHeaders() {
    return null;
  }
}
