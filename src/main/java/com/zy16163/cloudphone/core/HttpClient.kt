/*
 * Sends one request over HttpURLConnection and reads the whole reply into a Response. post is
 * request with the method POST. copy streams the body in 8 KB chunks and wraps read failures of
 * the source stream in InputReadError, keeping them apart from network IOExceptions.
 */
package com.zy16163.cloudphone.core

import com.renretor.app.fcount.fcount.network.InputReadError
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * fcount 用的简单 HTTP 客户端（HttpURLConnection）。拿不到应答时抛 IOException；
 * 读请求体出错时抛 [InputReadError]。
 */
object HttpClient {

    class Response(val statusCode: Int, val statusMessage: String, val body: ByteArray) {
        override fun toString() = "Response($statusCode $statusMessage, ${body.size} bytes)"
    }

    fun post(url: String, headers: Map<String, String>, data: InputStream, connectTimeout: Int, readTimeout: Int): Response =
        request(url, "POST", headers, data, connectTimeout, readTimeout)

    /** 发出请求并读完应答；data 作为请求体发送（GET 不带请求体）。 */
    fun request(
        url: String,
        method: String = "GET",
        headers: Map<String, String> = emptyMap(),
        data: InputStream? = null,
        connectTimeout: Int,
        readTimeout: Int,
    ): Response {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = connectTimeout
            conn.readTimeout = readTimeout
            conn.useCaches = false
            headers.forEach { (name, value) -> conn.setRequestProperty(name, value) }
            // A body goes out only for non-GET methods; for GET, data is ignored.
            if (data != null && method != "GET") {
                conn.doOutput = true
                conn.outputStream.use { copy(data, it) }
            }
            val code = conn.responseCode
            // From 400 up the reply body comes from the error stream, which may be null; null
            // gives an empty body.
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            val body = stream?.use { it.readBytes() } ?: ByteArray(0)
            return Response(code, conn.responseMessage ?: "", body)
        } finally {
            // Disconnects even when a read or write throws.
            conn.disconnect()
        }
    }

    private fun copy(input: InputStream, out: OutputStream) {
        val buffer = ByteArray(8192)
        while (true) {
            val n = try {
                input.read(buffer)
            } catch (e: IOException) {
                // Only failures reading data are wrapped; write failures on out stay plain
                // IOExceptions.
                throw InputReadError("unable to read the request body", e)
            }
            if (n < 0) return
            out.write(buffer, 0, n)
        }
    }
}
