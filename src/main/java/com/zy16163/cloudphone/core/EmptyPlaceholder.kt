/*
 * Declares an internal class with no members, visible only inside this module.
 */
package com.zy16163.cloudphone.core

internal class EmptyPlaceholder
