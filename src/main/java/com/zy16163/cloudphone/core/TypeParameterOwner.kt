/*
 * Declares something that has type parameters and a containing declaration.
 */
package com.zy16163.cloudphone.core

interface TypeParameterOwner : DeclarationDescriptor {
    val typeParameters: List<TypeParameterDescriptor>
    fun getContainingDeclaration(): ContainerDescriptor
}
