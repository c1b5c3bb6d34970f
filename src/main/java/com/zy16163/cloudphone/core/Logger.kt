/*
 * A single-method logging contract that takes a numeric level and any number of message parts,
 * nulls allowed.
 */
package com.zy16163.cloudphone.core

interface Logger {
    fun log(level: Int, vararg msg: Any?)
}
