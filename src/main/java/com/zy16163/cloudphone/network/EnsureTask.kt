/*
 * Makes a connection attempt through HostConnection and, after the first failure, falls back to a
 * host list fetched over HTTPS. run calls connectionEstablished(true) and starts the connection
 * with the first failure callback. On that failure, the list is fetched on a worker thread and the
 * hosts are tried in order on the main thread. Each later failure moves retryCount on to the next
 * index. A success saves the server being tried; getting no list or running out of hosts ends the
 * attempt with connectionEstablished(false).
 */
package com.zy16163.cloudphone.network

import android.widget.Toast

import com.zy16163.cloudphone.core.DeviceInfo2
import com.zy16163.cloudphone.core.FailCallback
import com.zy16163.cloudphone.core.HostConnection
import com.zy16163.cloudphone.core.JsonUtil
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.ThreadPools

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

import javax.net.ssl.HttpsURLConnection

class EnsureTask(
    private val defaultServer: CGService.Server,
    private val conn: HostConnection
) : Runnable {
    /**
     * Counts failures among the fetched hosts and doubles as the index of the next host to try.
     */
    private var retryCount = 0
    private var hostList: ServerList? = null
    /**
     * The host last passed to CGService.connectHost; it stays null during the initial attempt, so
     * a success then saves nothing.
     */
    private var currentServer: CGService.Server? = null

    private val successRunnable = Runnable { onSuccess() }
    private fun onSuccess() {
        Logger2.info(TAG, "successTask $currentServer")
        CGService.connectionEstablished(false)
        currentServer?.let { server ->
            CGService.saveServer(server)
        }
    }

    /**
     * Handles only the initial attempt from run: the fetch runs off the main thread, and the
     * result is handled back on the main thread, where hostList is set and index 0 is tried.
     */
    private val firstFailCallback = object : FailCallback {
        override fun onFail(code: Int): Boolean {
            // 一次失败,需要请求domain接口了;
            Logger2.info(TAG, "firstFail code:$code")
            ThreadPools.executeNamed(TAG, {
                val domainHosts: ServerList? =
                    fetchServerList("https://domains.example/hosts")
                MainThreadDispatcher.runOnMainThread {
                    if (domainHosts == null) {
                        Logger2.info(TAG, "no domain list,ignore it")
                        CGService.connectionEstablished(false)
                        return@runOnMainThread
                    }
                    hostList = domainHosts
                    testHost(domainHosts, 0)
                }
            })
            return true
        }
    }

    /**
     * Example with 2 hosts: index 0 fails, so retryCount becomes 1 and index 1 is tried; it fails,
     * so retryCount becomes 2 and index 2 (out of range, so defaultServer) is tried; that fails,
     * retryCount becomes 3, and since 3 > 2 the attempt stops.
     */
    private val triedFailCallback = object : FailCallback {
        override fun onFail(code: Int): Boolean {
            retryCount++// first retry will be 1,
            Logger2.info(TAG, "triedFail retryCount:$retryCount code:$code")
            val domainHosts = hostList
            if (domainHosts == null || retryCount > domainHosts.size) {
                Logger2.info(TAG, "max retryCount..ignore this")
                CGService.connectionEstablished(false)
                return false
            }
            MainThreadDispatcher.runOnMainThread {
                testHost(domainHosts, retryCount)
            }
            return true
        }

    }

    private fun testHost(domainHosts: ServerList, index: Int) {
        // An index past the end falls back to defaultServer, which is how the last retry reaches
        // it.
        val host = if (index in domainHosts.indices) {
            domainHosts[index]
        } else {
            defaultServer
        }
        Logger2.info(TAG, "testing $index $host")
        // Recorded before connecting so that onSuccess saves the host that actually connected.
        currentServer = host
        CGService.connectHost(host)
        // Every later failure goes to triedFailCallback, never back to firstFailCallback.
        conn.start(
            successRunnable,
            triedFailCallback
        )
        if (MainThreadDispatcher.getAppComponent().isInternalTest()) {
            Toast.makeText(
                MainThreadDispatcher.getApplication(),
                "DynamicDomain:$host",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Returns only the valid servers from a JSON array body. It returns null on a status outside
     * 200..399, a body without '[', a parse failure, no valid entries or any thrown error.
     */
    fun fetchServerList(url: String): ServerList? {
        var urlConnection: HttpsURLConnection? = null
        var reader: BufferedReader? = null
        try {
            Logger2.infoDetail(TAG, url, "http start")
            urlConnection = URL(url).openConnection() as HttpsURLConnection
            urlConnection.apply {
                requestMethod = "GET"
                // The 3-second timeouts bound how long the fallback waits before it gives up.
                readTimeout = 3000
                connectTimeout = 3000
                setRequestProperty(
                    "Content-Type", "application/json; charset=UTF-8"
                )
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", DeviceInfo2.buildUserAgent())
            }
            val responseCode = urlConnection.responseCode

            if (responseCode !in 200..399) {// 非正常的结果
                Logger2.errorDetail(TAG, url, "http fail $responseCode")
                return null
            }
            reader = BufferedReader(
                InputStreamReader(urlConnection.inputStream)
            )
            val stringBuilder = StringBuilder()
            // Lines are joined without separators, which drops newlines but leaves the JSON
            // intact.
            var cur = reader.readLine()
            while (cur != null) {
                stringBuilder.append(cur)
                cur = reader.readLine()
            }
            val jsonContent = stringBuilder.toString()
            Logger2.infoDetail(TAG, url, "http got $jsonContent")
            // A quick check that the body could hold an array, made before the full parse is
            // tried.
            if (!jsonContent.trim().contains("[")) {
                // not a json format
                return null
            }
            val hostList = ServerList()
            // A parse failure is logged and treated as no hosts, so the empty result below returns
            // null.
            var hosts = try {
                JsonUtil.parser()
                    .fromJson(jsonContent, ServerList::class.java) as ServerList?
            } catch (ex: Throwable) {
                Logger2.errorDetail(TAG, url, "http json decode fail $jsonContent $ex")
                null
            }
            for (server in hosts ?: emptyList()) {
                if (server.isValid()) {
                    hostList.add(server)
                }
            }
            return if (hostList.isEmpty()) {
                null
            } else {
                hostList
            }
        } catch (ex: Throwable) {
            Logger2.errorDetail(TAG, url, ex.message)
            return null
        } finally {
            try {
                urlConnection?.disconnect()
                reader?.close()
            } catch (ex: IOException) {
                // 忽略关闭时的异常
            }
        }
    }

    override fun run() {
        val cur = CGService.getCurrentServer()
        Logger2.info(TAG, "exec $conn $cur")
        // Called with true before the first attempt; the success, no-list and exhausted-retry
        // paths each later call it with false.
        CGService.connectionEstablished(true)
        conn.start(
            successRunnable,
            firstFailCallback
        )
    }

    companion object {
        const val TAG = "DynamicDomain"
    }

}
