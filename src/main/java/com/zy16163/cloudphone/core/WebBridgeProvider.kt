/*
 * Holds one factory at a time in a volatile field, so a register on any thread is seen by create.
 * A later register replaces the earlier factory, and each create asks it again.
 */
package com.zy16163.cloudphone.core

/**
 * 应用登记创建 [WebBridge] 的工厂，网页打开时由它创建 JS 桥。
 */
object WebBridgeProvider {
    interface Factory {
        fun create(): WebBridge
    }

    @Volatile
    private var factory: Factory? = null

    @JvmStatic
    fun register(factory: Factory) {
        this.factory = factory
    }

    /** 没有登记工厂时为 null。 */
    @JvmStatic
    fun create(): WebBridge? = factory?.create()
}
