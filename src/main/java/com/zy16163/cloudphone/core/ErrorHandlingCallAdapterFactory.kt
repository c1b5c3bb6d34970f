/*
 * Adapts Retrofit calls declared as Call<ApiResult<T>> so that successes, HTTP errors and
 * transport failures all reach the caller's onResponse as an ApiResult, never onFailure. The
 * factory matches the return type. ResultCallAdapter reports T as the body type and wraps each
 * call in a ResultCall. ResultCall forwards control to the delegate, while its ResultCallback
 * translates each outcome. An optional ErrorHandler sees errors first and may consume a parsed API
 * error, in which case the caller's callback is not invoked.
 */
package com.zy16163.cloudphone.core

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import com.squareup.moshi.JsonReader
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import okhttp3.Request

/**
 * defaultErrorHandler is handed to every ResultCall this factory builds; with null, no error hooks
 * run.
 */
class ErrorHandlingCallAdapterFactory(private val defaultErrorHandler: ErrorHandler?) : CallAdapter.Factory() {

    /**
     * onApiError returns true to consume a parsed API error; onError only observes failures and
     * cannot stop delivery to the callback.
     */
    interface ErrorHandler {
        fun onApiError(code: Int, msg: String): Boolean
        fun onError(it: Throwable)
    }

    /**
     * Only claims types whose raw type is Call and whose first argument's raw type is ApiResult;
     * returning null lets Retrofit try the next factory. For example, Call<ApiResult<User>>
     * matches, but Call<User> does not.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        // A raw Call with no type arguments fails here with IllegalStateException.
        check(returnType is ParameterizedType)
        val dataType = getParameterUpperBound(0, returnType)
        if (getRawType(dataType) != ApiResult::class.java) return null
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations)
        return ResultCallAdapter(dataType, retrofit, delegate, defaultErrorHandler)
    }

    /**
     * The casts to ParameterizedType below assume ApiResult is always written with a type
     * argument.
     */
    class ResultCallAdapter(
        private val dataType: Type,
        private val retrofit: Retrofit,
        private val delegate: CallAdapter<*, *>,
        private val errorHandler: ErrorHandler?
    ) : CallAdapter<Any, Call<Any>> {
        /**
         * A wildcard such as ApiResult<out User> is resolved to its upper bound User, so the
         * converter receives a concrete type.
         */
        override fun responseType(): Type {
            // The body is the ApiResult's payload type; ResultCall wraps it into ApiResult.
            return (dataType as ParameterizedType).actualTypeArguments[0].let { if (it is WildcardType) it.upperBounds[0] else it }
        }

        override fun adapt(call: Call<Any>): Call<Any> {
            return ResultCall(call, dataType as ParameterizedType, errorHandler)
        }

    }

    /**
     * Delegates cancel, request, timeout and the state queries to the wrapped call; only the way
     * results reach the callback changes.
     */
    class ResultCall(
        private val delegate: Call<Any>,
        private val wrapperType: ParameterizedType,
        private val errorHandler: ErrorHandler?
    ) : Call<Any> {
        /**
         * Returns a fresh wrapper around a clone of the delegate.
         */
        override fun clone(): Call<Any> {
            return ResultCall(delegate.clone(), wrapperType, errorHandler)
        }

        override fun enqueue(callback: Callback<Any>) {
            // The callback receives this ResultCall rather than the delegate as its call argument,
            // so clone or cancel made from inside the callback go through the wrapper.
            delegate.enqueue(ResultCallback(callback, this))
        }

        override fun isExecuted(): Boolean {
            return delegate.isExecuted
        }

        override fun cancel() {
            delegate.cancel()
        }

        override fun request(): Request {
            return delegate.request()
        }

        // Results are only delivered asynchronously through enqueue
        override fun execute(): Response<Any> {
            throw UnsupportedOperationException()
        }

        override fun isCanceled(): Boolean {
            return delegate.isCanceled
        }

        override fun timeout(): Timeout {
            return delegate.timeout()
        }

        /**
         * Turns every delegate outcome into a successful Response that carries an ApiResult.
         */
        private class ResultCallback(private val callback: Callback<Any>, private val owner: ResultCall) :
            Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                val code = response.code()
                val body = response.body()
                Logger2.d(LogTags.TAG, "on response, code = $code, body = ${body?.javaClass}")
                // Any 2xx code counts as success. The body may be null, for example for a 204
                // response, and it is wrapped as-is in ApiResult.Success.
                if (response.isSuccessful) {
                    callback.onResponse(
                        owner,
                        Response.success(ApiResult.Success(body))
                    )
                } else {
                    val errorBody = response.errorBody()
                    // With no error body there is nothing to parse, so the HttpException itself
                    // becomes the ErrorResult after the handler has seen it.
                    if (errorBody == null) {
                        Logger2.d(LogTags.TAG, "on error, and body is null")
                        val error = HttpException(response)
                        owner.errorHandler?.onError(error)
                        callback.onResponse(
                            owner,
                            Response.success(ApiResult.ErrorResult(error))
                        )
                    } else {
                        // string() consumes the error body, so the text is kept here and reused
                        // both for parsing and for ErrorBody.
                        val string = errorBody.string()
                        Logger2.d(LogTags.TAG, "on error with error body = $string")
                        try {
                            // Expects a top-level JSON object in which errcode is read as Int and
                            // errmsgcn as String, while other keys are skipped. A non-object body
                            // or a wrongly typed value throws and lands in the catch below.
                            val reader = JsonReader.of(okio.Buffer().writeUtf8(string))
                            reader.beginObject()
                            var errCode: Int? = null
                            var errMsg: String? = null
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "errcode" -> errCode = reader.nextInt()
                                    "errmsgcn" -> errMsg = reader.nextString()
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            Logger2.w(LogTags.TAG, "errCode = $errCode, errMsg = $errMsg")
                            // Example: HTTP 403 with {"errcode":401,"errmsgcn":"x"} yields
                            // Failure(401, "x", ErrorBody(403, body)), unless the handler consumes
                            // it.
                            if (errCode != null) {
                                // A true result means the handler took the error, and the caller
                                // gets no callback at all. A null handler or a false result falls
                                // through to Failure, and a missing errmsgcn becomes an empty
                                // string.
                                if (owner.errorHandler?.onApiError(errCode, errMsg ?: "") == true) {
                                    // ignore
                                } else {
                                    callback.onResponse(
                                        owner,
                                        Response.success(
                                            ApiResult.Failure(
                                                errCode,
                                                errMsg ?: "",
                                                ErrorBody(code, string)
                                            )
                                        )
                                    )
                                }
                            } else {
                                // Valid JSON without errcode is treated like a plain HTTP error,
                                // but the raw body text is kept for the caller.
                                val error = HttpException(response)
                                owner.errorHandler?.onError(error)
                                callback.onResponse(
                                    owner,
                                    Response.success(ApiResult.ErrorResult(error, ErrorBody(code, string)))
                                )
                            }
                        } catch (e: Exception) {
                            // When parsing fails, the result falls back to an ErrorResult without
                            // the body text.
                            Logger2.e(LogTags.TAG, e)
                            val error = HttpException(response)
                            owner.errorHandler?.onError(error)
                            callback.onResponse(owner, Response.success(ApiResult.ErrorResult(error)))

                        }
                    }
                }
            }

            /**
             * Failures reported by the delegate, such as I/O errors, also reach onResponse, as an
             * ErrorResult holding the original throwable.
             */
            override fun onFailure(call: Call<Any>, t: Throwable) {
                owner.errorHandler?.onError(t)
                callback.onResponse(owner, Response.success(ApiResult.ErrorResult(t)))
            }


        }

    }
}
