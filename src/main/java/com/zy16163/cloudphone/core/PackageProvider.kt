/*
 * Marker interface that adds nothing to the package fragment provider it extends.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider

interface PackageProvider : PackageFragmentProvider
