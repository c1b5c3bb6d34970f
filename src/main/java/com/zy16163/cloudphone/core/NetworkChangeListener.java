/*
 * Callback invoked, with no arguments, when a network change is reported.
 */
package com.zy16163.cloudphone.core;

public interface NetworkChangeListener {
  void onNetworkChanged();
}
