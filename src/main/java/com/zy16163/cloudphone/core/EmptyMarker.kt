/*
 * Empty class with no members or state.
 */
package com.zy16163.cloudphone.core

class EmptyMarker {
}
