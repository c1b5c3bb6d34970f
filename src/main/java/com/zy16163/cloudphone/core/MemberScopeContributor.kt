/*
 * Declares hooks that read and extend a class's functions, properties and nested classes, keyed by
 * ClassRef and Name. The companion exposes one shared ListMemberScope built from an empty list.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.f

interface MemberScopeContributor {
	fun getFunctions(classRef: ClassRef): List<Name>
	fun getProperties(classRef: ClassRef): List<Name>
	fun addFunctions(classRef: ClassRef, name: Name, newFunctions: Collection<f>)
	fun addProperties(classRef: ClassRef, name: Name, newProperties: Collection<f>)
	fun addNestedClasses(classRef: ClassRef, others: List<NestedClassRef>)
	companion object {
		val empty: ListMemberScope
			get() = EMPTY
		private val EMPTY = ListMemberScope(emptyList())
	}
}
