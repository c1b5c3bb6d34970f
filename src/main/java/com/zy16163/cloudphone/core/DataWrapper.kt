/*
 * Pairs an integer type code with a mutable, nullable payload of any kind.
 */
package com.zy16163.cloudphone.core

data class DataWrapper(val type: Int, var data: Any? = null)
