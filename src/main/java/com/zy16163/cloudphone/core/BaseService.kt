/*
 * release has an empty default body, so only services that hold resources need to override it.
 */
package com.zy16163.cloudphone.core

/**
 * 插件登记的服务：插件释放时随之释放资源。
 */
interface BaseService {
    fun release() {}
}
