package com.zy16163.cloudphone.core

/**
 * 客服（七鱼）插件 "qiyukf" 提供的服务。
 */
interface QiyukfService {
    /** 服务端要求时上传本机日志；Success 表示已上传。 */
    suspend fun uploadLog(): ApiResult<Any>
}
