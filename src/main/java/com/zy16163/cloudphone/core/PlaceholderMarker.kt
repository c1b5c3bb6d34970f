/*
 * Declares an empty marker interface with no members.
 */
package com.zy16163.cloudphone.core

interface PlaceholderMarker
