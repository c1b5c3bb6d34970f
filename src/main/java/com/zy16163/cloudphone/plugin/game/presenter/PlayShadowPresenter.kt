/*
 * Tracks which containers are alive across shadow-client connections and pushes that set to the
 * play menu. Two maps hold the state: per-key alive id sets and per-key device info for connected
 * main devices. Each callback updates the maps, then calls notifyAlive on the menu presenter with
 * the union from collectAliveContainers. bind must run first; until then the lifecycle scope and
 * binding are null, so onConnect and onOffline do nothing and menu updates are skipped. onConnect
 * and onOffline run their work in the activity's lifecycle scope once it is created, while onEvent
 * and onDisconnect change the maps directly on the calling thread.
 */
package com.zy16163.cloudphone.plugin.game.presenter

import androidx.lifecycle.lifecycleScope
import com.quavino.gaming.api.handler.IShadowClientHandler
import com.zy16163.cloudphone.api.device.data.DeviceInfo
import com.zy16163.cloudphone.api.device.data.DeviceResponse
import com.zy16163.cloudphone.core.ActivityPlayBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DeviceApi2
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.Messages
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.handle
import com.zy16163.cloudphone.core.log
import com.zy16163.cloudphone.core.report
import com.zy16163.cloudphone.core.checkLogin
import org.json.JSONObject
import android.view.View

class PlayShadowPresenter : IShadowClientHandler.ShadowDelegate {
    private var lifecycleOwner: BaseActivity? = null
    private var viewBinding: ActivityPlayBinding? = null

    /**
     * Keys are connection urls (from updateAlive and onDisconnect) or main-device keys (from
     * onConnect). Values are the alive ids last reported for that key, or an empty set until an
     * event reports some.
     */
    private val aliveDevices = HashMap<String, Set<String>>()
    /**
     * Filled only by onConnect and never cleared, but an entry is read only while its key is still
     * present in aliveDevices.
     */
    private val deviceInfos = HashMap<String, DeviceInfo>()

    // Containers of the connected main devices plus every alive id reported per url
    private fun collectAliveContainers(): Set<String> {
        val r = HashSet<String>()
        for (i in aliveDevices.keys) {
            // The empty key, which is updateAlive's default url, gets no container lookup, but its
            // alive ids still join the result in the second loop.
            if (!i.isEmpty()) {
                deviceInfos[i]?.container?.let { r.add(it) }
            }
        }
        for (i in aliveDevices.values) {
            r.addAll(i)
        }
        return r
    }

    fun bind(ac: BaseActivity, viewBinding: ActivityPlayBinding) {
        lifecycleOwner = ac
        this.viewBinding = viewBinding
    }

    fun updateAlive(data: JSONObject?, url: String = ""): Set<String> {
        Logger2.debug("parseAlive", url, data)
        // Null data or a missing "alive" array stores an empty set instead of removing the key.
        // For example, {"alive":["a","b"]} under url "u" stores {"a","b"} for "u".
        val a = data?.optJSONArray("alive")
        if (null != a) {
            val s = HashSet<String>()
            for (i in 0 until a.length()) {
                s.add(a.optString(i))
            }
            aliveDevices[url] = s
        } else {
            aliveDevices[url] = HashSet()
        }
        return collectAliveContainers()
    }

    override fun onEvent(url: String, event1: String?, event: String, data: JSONObject) {
        if ("UPDATE_GROUP_CONTROL_LIST" == event) {
            viewBinding?.playMenu?.presenter?.notifyAlive(updateAlive(data, url))
        }
    }

    override fun onConnect(mainDeviceId: Map<String, String>) {
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            val idList = mainDeviceId.values.toList()
            val deviceInfo = ServiceLocator.get("device", DeviceApi2::class.java).fetchDevices(idList)
            when (deviceInfo) {
                is ApiResult.Failure -> {
                    deviceInfo.report()
                    deviceInfo.checkLogin()
                    return@launchWhenCreated
                }
                is ApiResult.ErrorResult -> {
                    deviceInfo.handle()
                    deviceInfo.log()
                    return@launchWhenCreated
                }
                else -> {}
            }
            // Reaching this line means the result was neither Failure nor ErrorResult.
            val devices = (deviceInfo as ApiResult.Success).value as DeviceResponse
            for (i in mainDeviceId.keys) {
                val id = mainDeviceId[i]
                // Matches on the id value; a key whose id is absent from the response is added to
                // neither map.
                val item = devices.devices?.firstOrNull { it.id == id }
                if (item != null) {
                    deviceInfos[i] = item
                    // Replaces any alive set already reported under this key with an empty one.
                    aliveDevices[i] = emptySet()
                }
            }
            viewBinding?.playMenu?.presenter?.notifyAlive(collectAliveContainers())
        }
    }

    override fun onDisconnect(url: String?, offlineIds: List<String>) {
        aliveDevices.remove(url)
        viewBinding?.playMenu?.presenter?.notifyAlive(collectAliveContainers())
    }

    override fun onOffline(offlineRegion: Set<String>, offlineIds: List<String>, control: IShadowClientHandler.ShadowControl) {
        lifecycleOwner?.lifecycleScope?.launchWhenCreated {
            control.giveUp(HashSet(offlineRegion))
            // Key count before removal. If it is unchanged afterwards, none of the offline regions
            // were tracked. For example, keys {u1,u2} and region {u3} keep the count at 2, so the
            // code logs a warning and shows no dialog.
            val a = aliveDevices.keys.size
            for (i in offlineRegion) {
                aliveDevices.remove(i)
            }
            viewBinding?.playMenu?.presenter?.notifyAlive(collectAliveContainers())
            // With no offline ids, only the menu refresh above happens.
            if (offlineIds.size <= 0) {
                return@launchWhenCreated
            }
            if (aliveDevices.keys.size == a) {
                Logger2.warn("PlayShadowPresenter", "onOffline: no region change")
                return@launchWhenCreated
            }
            // The message is formatted with the number of offline ids, and the click handler has
            // an empty body.
            lifecycleOwner?.let { ctx ->
                DialogHelper.createDialog(
                    ctx, null,
                    Messages.offlineFormat.getStringFormatted(offlineIds.size),
                    Messages.offlineTitle.getStringRes(), "",
                    { ignoreClick(it) }, null
                ).show()
            }
        }
    }

    private fun ignoreClick(v: View) { }
}
