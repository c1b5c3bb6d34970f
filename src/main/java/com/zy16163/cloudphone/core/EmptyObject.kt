/*
 * Declares a class with no members, state or behavior.
 */
package com.zy16163.cloudphone.core

class EmptyObject
