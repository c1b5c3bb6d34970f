package com.zy16163.cloudphone.core

/**
 * Exposes a ModelStore and a Payload scope to whoever holds the host.
 */
interface StateHost {
    fun getViewModelStore(): ModelStore
    fun getScope(): Payload
}
