/*
 * Callback through which a parent passes its new visibility to listeners.
 */
package com.zy16163.cloudphone.plugin.export;

interface VisibilityListener {
    void onParentVisibilityChanged(boolean visible);
}
