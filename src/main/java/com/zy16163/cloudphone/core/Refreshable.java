/*
 * Declares a single refresh callback with no arguments or result.
 */
package com.zy16163.cloudphone.core;

public interface Refreshable {
	void refresh();
}
