/*
 * Singly linked chain of Payload types; a null outer ends it.
 */
package com.zy16163.cloudphone.core

internal class TypeChain(
    val type: Payload,
    val outer: TypeChain?
)
