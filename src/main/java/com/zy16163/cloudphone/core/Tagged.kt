/*
 * Declares no members, so implementing types carry it only as a marker.
 */
package com.zy16163.cloudphone.core

interface Tagged {

}
