/*
 * Bundles the resolver components, the type parameter resolver and lazily held default type
 * qualifiers for Java resolution. module and settings are read through components on every access.
 * defaultTypeQualifiers reads the holder's value each time it is read.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeResolver

class JavaResolveContext(
    val components: JavaResolverComponents,
    val typeParameterResolver: TypeParameterResolver,
    delegateForDefaultTypeQualifiers: LazyValue<TypeQualifierDefaults>
) {
    val delegateForDefaultTypeQualifiers: LazyValue<TypeQualifierDefaults> =
        delegateForDefaultTypeQualifiers

    val defaultTypeQualifiers: TypeQualifierDefaults
        get() = delegateForDefaultTypeQualifiers.value

    val module: ModuleDescriptor
        get() = components.module

    /**
     * Built once in the constructor with this context, after the fields declared above it are set.
     */
    val typeResolver: JavaTypeResolver = JavaTypeResolver((this as JavaResolveContext), typeParameterResolver)

    val settings: ResolverSettings
        get() = components.settings
}
