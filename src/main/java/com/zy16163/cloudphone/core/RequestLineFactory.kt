/*
 * Builds the HTTP/1.1 request line from the method and a target: the whole url() for plain HTTP
 * through an HTTP proxy, otherwise path plus query.
 */
package com.zy16163.cloudphone.core

import java.net.Proxy

internal object RequestLineFactory {
    fun buildRequestLine(request: HttpRequest, proxyType: Proxy.Type): String = StringBuilder().apply {
        append(request.method())
        append(' ')
        if (isProxyRequest(request, proxyType)) {
            append(request.url())
        } else {
            append(request.url().buildRequestTarget())
        }
        append(" HTTP/1.1")
    }.toString()

    /**
     * A null query adds nothing, while an empty one still adds '?', giving e.g. "/a?".
     */
    fun HttpUrl.buildRequestTarget(): String = buildString {
        append(encodedPath())
        val query = encodedQuery()
        if (query != null) {
            append('?').append(query)
        }
    }

    private fun isProxyRequest(request: HttpRequest, proxyType: Proxy.Type): Boolean =
        !request.isHttps() && proxyType === Proxy.Type.HTTP
}
