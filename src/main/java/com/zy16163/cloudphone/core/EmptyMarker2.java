/*
 * Declares a final class with no fields or methods of its own.
 */
package com.zy16163.cloudphone.core;

public final class EmptyMarker2 {

}
