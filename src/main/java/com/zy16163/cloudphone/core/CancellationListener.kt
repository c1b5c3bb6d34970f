/*
 * Context element whose onParentCancelled receives the cancelled parent's provider.
 */
package com.zy16163.cloudphone.core

interface CancellationListener : ContextElement {
    fun onParentCancelled(parent: CancellationProvider)
}
