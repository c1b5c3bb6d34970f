/*
 * Collects view model creators in registration order and builds one ViewModelProvider.Factory from
 * them. register stores the Java class from each TypeRef together with its mapper.
 */
package com.zy16163.cloudphone.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryBuilder {
    private val factories:MutableList<InitializerEntry<*>> = ArrayList()

    fun <T : ViewModel> register(clazz: TypeRef<T>, factory: Mapper<in CreationParams, T>) {
        this.factories.add(
            InitializerEntry(
                TypeRefs.toJavaClass(clazz),
                factory
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied into an array, so registrations made later don't reach a factory that
        // was already built.
        return InitializerFactory(*factories.toTypedArray())
    }
}
