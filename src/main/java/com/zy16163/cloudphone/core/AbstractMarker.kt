/*
 * Declares an abstract class implementing Marker, with no members of its own.
 */
package com.zy16163.cloudphone.core

abstract class AbstractMarker: Marker
