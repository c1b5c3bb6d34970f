/*
 * Gives implementers a single read-only name of the reflection library's Name type.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.name.Name

interface Named {
    /**
     * 自身的名称
     */
    val name: Name
}
