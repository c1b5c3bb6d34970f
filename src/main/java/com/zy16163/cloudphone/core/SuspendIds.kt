/*
 * Holds fixed identifiers for the name kotlin.suspend, as a qualified name and as a class
 * identifier.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.builtins.c

object SuspendIds {

    @JvmField
    val suspendFqName = QualifiedName("kotlin.suspend")

    @JvmField
    val suspendClassId = ClassIdentifier(c.t, Name.identifier("suspend"))

}
