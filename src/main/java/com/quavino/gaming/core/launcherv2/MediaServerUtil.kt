/*
 * Reads and updates a list of RegionPingResult entries between network test rounds. Callers take
 * the ping URLs or the UDP ip:port targets to test. They write the results back through the two
 * update methods, which return true when some server got no result. They then refresh the forced
 * 1080 flag and reorder the list in place by score or by latency. The test mode and the test
 * method come only from the first entry, and every method treats a null or empty list as having
 * nothing to do.
 */
package com.quavino.gaming.core.launcherv2

import com.quavino.gaming.hex.QualityInfo
import com.quavino.gaming.hex.RegionPingResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.UdpEchoResult
import java.util.Collections

object MediaServerUtil {
    const val DEFAULT_SCORE = 0f

    @JvmStatic
    fun getPingString(mediaServers: List<RegionPingResult>?): Set<String> {
        // LinkedHashSet drops repeated URLs but keeps first-seen order, so two servers that share
        // one URL give one test target.
        val pingSet = LinkedHashSet<String>()
        if (mediaServers != null && mediaServers.isNotEmpty()) {
            mediaServers.forEach {
                if (!it.pingUrl.isNullOrEmpty()) pingSet.add(it.pingUrl!!)
            }
        }
        return pingSet
    }

    @JvmStatic
    fun isUdpTest(mediaServers: List<RegionPingResult>?): Boolean {
        // Only the first entry decides the test mode for the whole list.
        return !mediaServers.isNullOrEmpty() && mediaServers[0].isUdpTest
    }

    @JvmStatic
    fun getUdpString(mediaServers: List<RegionPingResult>?): Set<String> {
        val pingSet = LinkedHashSet<String>()
        if (mediaServers != null && mediaServers.isNotEmpty()) {
            mediaServers.forEach {
                if (it.udpIps != null && it.udpIps!!.isNotEmpty() && it.udpPort != null && it.udpPort!!.isNotBlank()) {
                    it.udpIps!!.forEach { ip ->
                        if (!ip.isNullOrEmpty()) pingSet.add(ip + ":" + it.udpPort)
                    }
                }
            }
        }
        return pingSet
    }

    @JvmStatic
    fun getRegions(mediaServers: List<RegionPingResult>?): Array<String> {
        return if (mediaServers == null || mediaServers.isEmpty()) {
            emptyArray()
        } else {
            Array(mediaServers.size) { i ->
                mediaServers[i].region
            }
        }
    }

    @JvmStatic
    fun hasMSPass(mediaServers: List<RegionPingResult>?): Boolean {
        return mediaServers != null && mediaServers.isNotEmpty() && mediaServers.find { it.pass() } != null
    }

    @JvmStatic
    fun hasPckLossPass(mediaServers: List<RegionPingResult>?): Boolean {
        return mediaServers != null && mediaServers.isNotEmpty() && mediaServers.find { it.pckLossPass() } != null
    }

    @JvmStatic
    fun hasLatencyPass(mediaServers: List<RegionPingResult>?): Boolean {
        return mediaServers != null && mediaServers.isNotEmpty() && mediaServers.find { it.latencyPass() } != null
    }

    @JvmStatic
    fun isEmpty(mediaServers: List<RegionPingResult>?): Boolean {
        return mediaServers.isNullOrEmpty()
    }

    @JvmStatic
    fun getPreferOperator(mediaServers: List<RegionPingResult>?, region: String): Int {
        return if (mediaServers != null && mediaServers.isNotEmpty()) {
            // Uses the first server whose region matches; -1 means the list is empty or no server
            // has that region.
            mediaServers.find { region == it.region }?.getMaxScoreIndex() ?: -1
        } else {
            -1
        }
    }

    @JvmStatic
    fun getNetTestMethod(mediaServers: List<RegionPingResult>?): String {
        return if (mediaServers.isNullOrEmpty()) {
            "ping"
        } else {
            mediaServers[0].networkTestMethod ?: "ping"
        }
    }

    @JvmStatic
    fun updateMediaAfterUdpTest(
        mediaServers: List<RegionPingResult>?,
        data: Map<String, UdpEchoResult>
    ): Boolean {
        var ret = false
        mediaServers?.forEach { ms ->
            val ok = ms.updateUdpRet(data)
            // ret becomes true if any server finds no matching UDP result, and the loop still
            // updates the remaining servers.
            if (!ok) {
                Logger2.warn("no udp data match", ms)
                ret = true
            }
        }
        return ret
    }

    @JvmStatic
    fun updateMediaAfterTest(
        mediaServers: List<RegionPingResult>?,
        data: Map<String, Long?>,
        cacheMap: HashMap<String, Long>? = null
    ): Boolean {
        var ret = false
        mediaServers?.forEach { ms ->
            val url = ms.pingUrl
            if (url.isNullOrEmpty()) {
                Logger2.warn("not valid ping url,skipping")
                return@forEach
            }
            // A missing key counts as untested and sets ret, while a key that is present with a
            // null time leaves latency unchanged and does not set ret.
            if (!data.contains(url)) {
                Logger2.info("find url not in cache", url)
                ret = true
            } else {
                val time = data[url]
                if (time != null) {
                    ms.latency = time
                    // Only times that pass the latency check are copied into cacheMap.
                    if (cacheMap != null && ms.latencyPass()) {
                        cacheMap[url] = time
                    }
                }
            }
        }
        return ret
    }

    @JvmStatic
    fun updateBandwidthSupport1080(
        mediaServers: List<RegionPingResult>?,
        cachedBW: QualityInfo?
    ) {
        if (mediaServers.isNullOrEmpty() || cachedBW == null) return
        mediaServers.forEach {
            // Overwrites forceAllowed on every entry, so entries that are not 1080 are reset to
            // false; nothing changes when cachedBW is null.
            it.forceAllowed = it.is1080 && cachedBW.isNetworkQualitySupportGaming(
                it.resolutionType
            )
        }
    }

    @JvmStatic
    fun sort(mediaServers: List<RegionPingResult>?) {
        if (mediaServers.isNullOrEmpty()) return
        // In UDP mode the list sorts by maxScore, highest first; otherwise it sorts by latency,
        // lowest first.
        val comparator = if (isUdpTest(mediaServers)) {
            //prefer bigger score
            Comparator<RegionPingResult> { o1, o2 -> o2.maxScore.compareTo(o1.maxScore) }
        } else {
            Comparator<RegionPingResult> { o1, o2 -> (o1.latency - o2.latency).toInt() }
        }
        Collections.sort(mediaServers, comparator)
    }
}
