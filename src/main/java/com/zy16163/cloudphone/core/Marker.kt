/*
 * Declares Marker, an interface without members for other types to implement.
 */
package com.zy16163.cloudphone.core

interface Marker
