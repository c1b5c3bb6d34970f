/*
 * Replaces the chain's exchange with one built from its current request, then proceeds with the
 * original request; the chain must be a RealInterceptorChain.
 */
package com.zy16163.cloudphone.core

import okhttp3.Interceptor
import okhttp3.Response

internal object ApiRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        return realChain.copy(exchange = realChain.request().withChain(realChain))
            .proceed(realChain.originalRequest())
    }
}
