/*
 * Declares a single query for whether the implementor is enabled.
 */
package com.zy16163.cloudphone.core;

public interface Enableable
{
	boolean isEnabled();
}
