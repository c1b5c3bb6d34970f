/*
 * Wraps a reflection Field as a Java field member. The enum check asks the Field, the constant
 * initializer is always reported as absent, and the type is rebuilt from the generic type on every
 * access.
 */
package com.zy16163.cloudphone.core

import java.lang.reflect.Field
import java.lang.reflect.Type

class JavaFieldDescriptor(override val member: Field) : JavaClassMember(), JavaFieldMember {

    override fun isEnumEntry(): Boolean {
        return member.isEnumConstant()
    }

    override fun hasConstantInitializer(): Boolean {
        return false
    }

    override val type: JavaReflectType
        get() {
            val genericType: Type = member.getGenericType()
            return JavaReflectType.create(genericType)
        }
}
