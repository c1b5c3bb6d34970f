/*
 * Marker interface adding no members beyond those inherited from Tagged.
 */
package com.zy16163.cloudphone.core

public interface ContextElement : Tagged
