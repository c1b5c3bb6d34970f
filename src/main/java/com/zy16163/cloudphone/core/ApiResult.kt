/*
 * Models a request's outcome as sealed cases for an exhaustive when. Because T is out, Failure and
 * ErrorResult, both typed ApiResult<Nothing>, fit any ApiResult<T>.
 */
package com.zy16163.cloudphone.core

/**
 * 网络请求的结果：成功（data）、业务错误（服务端返回的 errcode / errmsgcn）或请求异常（网络、HTTP 错误）。
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>() {
        /**
         * value, data() and the accessors on Failure below only return the constructor properties
         * under other names.
         */
        val value: T get() = data
        fun data(): T = data
    }

    data class Failure(val code: Int, val message: String, val errorBody: ErrorBody? = null) : ApiResult<Nothing>() {
        val msg: String get() = message
        fun code(): Int = code
        fun message(): String = message
    }

    data class ErrorResult(val throwable: Throwable, val errorBody: ErrorBody? = null) : ApiResult<Nothing>()
}

/** 出错时服务端返回的 HTTP 状态码与原始内容。 */
data class ErrorBody(val httpCode: Int, val body: String)
