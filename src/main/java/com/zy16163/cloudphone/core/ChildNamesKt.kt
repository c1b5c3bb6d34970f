/*
 * Builds a qualified name one level deeper by appending a single identifier segment to a parent
 * name; the unsafe-parent variant converts its result to the safe qualified form before returning.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.name.FqName as QualifiedName
import kotlin.reflect.jvm.internal.impl.name.FqNameUnsafe as UnsafeQualifiedName
import kotlin.reflect.jvm.internal.impl.name.Name as SimpleName

// region QualifiedName
fun childOf(parent: QualifiedName, child: String): QualifiedName = childByIdentifier(parent, child)
// endregion

// region UnsafeQualifiedName
fun childOfSafe(parent: UnsafeQualifiedName, child: String): QualifiedName = childSafeByIdentifier(parent, child)
// endregion

// region private by identifier
private fun childByIdentifier(parent: QualifiedName, child: String): QualifiedName =
    parent.child(SimpleName.identifier(child))

/**
 * toSafe is applied to the child, not the parent.
 */
private fun childSafeByIdentifier(parent: UnsafeQualifiedName, child: String): QualifiedName =
    parent.child(SimpleName.identifier(child)).toSafe()
// endregion
