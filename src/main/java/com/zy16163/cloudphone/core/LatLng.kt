package com.zy16163.cloudphone.core

/** A point on the map page (BD-09 longitude and latitude). */
class LatLng(val lng: Double = 0.0, val lat: Double = 0.0)
