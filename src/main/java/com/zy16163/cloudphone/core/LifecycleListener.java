/*
 * Callback contract for the start, stop and destroy lifecycle events.
 */
package com.zy16163.cloudphone.core;

public interface LifecycleListener {
  void onStart();

  void onDestroy();

  void onStop();
}
