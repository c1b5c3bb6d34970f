/*
 * Declares a read-only source of a nullable LocationInfo for implementers to supply.
 */
package com.zy16163.cloudphone.core

interface LocationProvider {
    val location: LocationInfo?
}
