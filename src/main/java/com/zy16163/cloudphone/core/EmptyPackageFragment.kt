/*
 * Package fragment descriptor for the given module and package name whose member scope is always
 * the shared empty scope, so it exposes no declarations.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.PackageFragmentDescriptorImpl as PackageFragmentBase
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

class EmptyPackageFragment(module: ModuleDescriptor, fqName: FqName) : PackageFragmentBase(module, fqName) {
    override fun getMemberScope() = MemberScope.Empty.INSTANCE
}
