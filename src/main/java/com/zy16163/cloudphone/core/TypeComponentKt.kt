/*
 * Every position other than INFLEXIBLE counts as flexible.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.TypeComponentPosition

val TypeComponentPosition.isFlexible: Boolean
    get() = this != TypeComponentPosition.INFLEXIBLE
