/*
 * Looks up the default qualifier entry for an annotation applicability type in the wrapped enum
 * map, giving null for any type without an entry.
 */
package com.zy16163.cloudphone.core

import java.util.EnumMap
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType
import kotlin.reflect.jvm.internal.impl.load.java.JavaDefaultQualifiers as QualifierEntry

class DefaultQualifiers(val defaultQualifiers: EnumMap<AnnotationQualifierApplicabilityType, QualifierEntry>) {
    fun getQualifier(type: AnnotationQualifierApplicabilityType): QualifierEntry? {
        return defaultQualifiers[type]
    }
}
