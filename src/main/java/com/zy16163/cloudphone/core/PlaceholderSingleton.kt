/*
 * Declares a singleton object that has no members or state.
 */
package com.zy16163.cloudphone.core

object PlaceholderSingleton
