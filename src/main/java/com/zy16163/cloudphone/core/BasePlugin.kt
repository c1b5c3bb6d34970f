/*
 * Plugins add their services to ServiceLocator through registerService. release is an empty hook
 * that plugins may override.
 */
package com.zy16163.cloudphone.core

/**
 * 功能插件基类：插件按名字注册到 [ServiceLocator]，第一次被查找时创建，随后在 [register] 中登记它提供的服务。
 */
abstract class BasePlugin {

    /** 由插件登记、需要在登记后启动的服务。 */
    interface Lifecycle {
        fun start() {}
    }

    /** 插件创建后调用一次。 */
    open fun register() {}

    open fun release() {}

    protected fun <T : Any> registerService(type: Class<T>, service: T) {
        ServiceLocator.registerService(type, service)
    }
}
