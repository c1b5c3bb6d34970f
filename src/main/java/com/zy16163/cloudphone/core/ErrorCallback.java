/*
 * Callback receiving a result as an integer code and a message string.
 */
package com.zy16163.cloudphone.core;

public interface ErrorCallback {
  void onResult(int code,String msg);
}
