/*
 * Pluggable creation of package view descriptors for the Kotlin reflection internal module
 * descriptors. DefaultPackageViewFactory builds a LazyPackageViewDescriptorImpl from the module,
 * name and storage manager. factoryKey is the ModuleCapability key that a module can carry to
 * supply a different factory.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability
import kotlin.reflect.jvm.internal.impl.descriptors.PackageViewDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.LazyPackageViewDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

interface PackageViewFactory {

    fun create(module: ModuleDescriptorImpl, fqName: FqName, storageManager: StorageManager): PackageViewDescriptor

    object DefaultPackageViewFactory : PackageViewFactory {
        override fun create(
            module: ModuleDescriptorImpl,
            fqName: FqName,
            storageManager: StorageManager
        ): PackageViewDescriptor = LazyPackageViewDescriptorImpl(module, fqName, storageManager)
    }

    companion object {
        val factoryKey = ModuleCapability<PackageViewFactory>("PackageViewDescriptorFactory")
    }
}
