/*
 * Pairs a nullability qualifier with a warning-only flag; equality comes from the data class,
 * while hash and text are hand-written over both fields.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier

data class NullabilityWithMigration(
    val qualifier: NullabilityQualifier,
    val isForWarningOnly: Boolean = false
) {
    override fun hashCode(): Int {
        return qualifier.hashCode() * 31 + (if (isForWarningOnly) 1 else 0)
    }

    override fun toString(): String {
        return "NullabilityQualifierWithMigrationStatus(qualifier=$qualifier, isForWarningOnly=$isForWarningOnly)"
    }
}
