/*
 * Extends BaseHost with access to a ResourceSet.
 */
package com.zy16163.cloudphone.core

interface ResourceHost : BaseHost {
    fun getResources(): ResourceSet
}
