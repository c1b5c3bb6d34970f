/*
 * Builds selectable key views for a scene and moves a selection between them with D-pad key codes.
 * loadScene clears the layout and all state, creates one key view per scene entry positioned by
 * percent of screen size, and selects the entry named as the start. loadDynamicKey adds further
 * keys into the same name map, and clearDynamicKey removes them again. nextFocus picks the nearest
 * item lying strictly in the pressed direction and moves isSelected from the old view to the new
 * one. When a focused dynamic key is removed, its point is kept and the nearest remaining item is
 * focused on the next load or clear.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.graphics.Point
import android.graphics.PointF
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.quavino.gaming.api.data.MobileKeyData
import com.quavino.gaming.core.MobileInputHandlerImpl
import com.quavino.gaming.hex.SceneConfig
import com.zy16163.cloudphone.core.AssetCommand
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.SearchRadius

/**
 * 场景焦点状态叠加器
 * 负责管理当前场景的UI元素及用户的当前btn选中焦点
 * 将一个场景的基本点位配置生成任意时刻的可操作读
 */
class SceneFocusHolder {
    private var focusItem: SceneSearchItem? = null

    /** 聚焦中的dynamicKey被移除时, 先记录pendingPoint, 待dynamicKey加载完成后再触发一次聚焦寻址 **/
    private var pendingPoint: PointF? = null
    /**
     * Keyed by name, so a later key with the same name replaces the earlier one; dynamic keys
     * share this map with scene keys.
     */
    private var searchMaps = HashMap<String, SceneSearchItem>()
    /**
     * Lets loadDynamicKey skip keys it already added and lets clearDynamicKey know which names to
     * remove.
     */
    private var dynamicKeys = HashSet<AssetCommand.DynamicKey>()

    /**
     * 搜索当前场景中所有的可用点位, 并在目标位置寻址, 寻找符合条件且最近的UI元素
     * @param x x 目标坐标
     * @param y y 目标坐标
     * @param items 搜索列表
     **/
    private fun findNearest(
        x: Float,
        y: Float,
        items: Collection<SceneSearchItem>
    ): SceneSearchItem? {
        var result: SceneSearchItem? = null

        // Compares squared distances, so no square root is needed; items not closer than this
        // starting bound are never chosen, an empty list gives null, and on a tie the first item
        // iterated wins.
        var minDist = SearchRadius.maxDistanceSquared()
        items.forEach { item ->
            val dx = item.data.x - x
            val dy = item.data.y - y
            val dist = dx * dx + dy * dy
            if (dist < minDist) {
                result = item
                minDist = dist
            }
        }
        return result
    }

    /**
     * 在指定方向上寻找符合条件的节点
     */
    private fun findInDirection(
        keyCode: Int,
        item: SceneSearchItem?,
        items: Collection<SceneSearchItem>
    ): SceneSearchItem? {
        if (item == null) return null
        val x = item.data.x
        val y = item.data.y
        // Comparisons are strict, so items on the same row or column are excluded, and key codes
        // other than the four directions match nothing. Example: from (50,50) pressing right,
        // (90,55) with distance² 1625 beats (60,90) with 1700.
        val candidates = items.filter {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> it.data.y > y
                KeyEvent.KEYCODE_DPAD_UP -> it.data.y < y
                KeyEvent.KEYCODE_DPAD_LEFT -> it.data.x < x
                KeyEvent.KEYCODE_DPAD_RIGHT -> it.data.x > x
                else -> false
            }
        }
        return findNearest(x, y, candidates)
    }

    private fun applyPendingFocus() {
        val p = pendingPoint ?: return
        pendingPoint = null
        // A pending point is consumed once and only used when nothing is already focused.
        if (focusItem == null) {
            // 自动按照目标位置去自动搜索
            val nearest = findNearest(p.x, p.y, searchMaps.values)
            if (nearest != null) {
                nearest.view?.isSelected = true
                focusItem = nearest
            }
        }
    }

    fun cleanScene(layout: FrameLayout?) {
        layout?.removeAllViews()
        searchMaps.clear()
        dynamicKeys.clear()
        this.focusItem = null
    }

    fun clearDynamicKey() {
        // A point left pending earlier is resolved against the current items before this round of
        // removals.
        this.applyPendingFocus()
        if (dynamicKeys.isEmpty()) return
        dynamicKeys.forEach { k ->
            val p = searchMaps.remove(k.name)
            // Removing the focused key clears focus and stores its point so a later load or clear
            // can refocus nearby.
            if (p != null && p == this.focusItem) {
                this.focusItem = null
                this.pendingPoint = PointF(p.data.x, p.data.y)
            }
            p?.view?.let {
                // Only views still attached to a window are detached from their parent.
                if (ViewCompat.isAttachedToWindow(it)) {
                    (it.parent as? ViewGroup)?.removeView(it)
                }
            }
        }
        dynamicKeys.clear()
    }

    /**
     * 返回的Key 会随着场景变化而更新, 在使用时需要注意
     * return 当前UI中正在聚焦的key, 若不存在则为null
     **/
    fun getFocus(): SceneSearchItem? {
        return this.focusItem
    }

    fun loadDynamicKey(layout: FrameLayout?, screenSize: Point, dynamicKeyList: ArrayList<AssetCommand.DynamicKey>?) {
        if (dynamicKeyList == null || layout == null) return
        val factory = MobileInputHandlerImpl.getDelegate(layout) ?: return
        dynamicKeyList.forEach {
            if (!dynamicKeys.contains(it)) {
                dynamicKeys.add(it)
                val keyWidth = it.width * screenSize.x / 100f
                val keyHeight = it.height * screenSize.y / 100f
                val centerX = it.percentX * screenSize.x / 100f
                // percentX/percentY mark the key's top-left corner, so half the key size is added
                // to reach its centre; e.g. percentX 10 and width 20 on a 1000-wide screen give
                // centre x 200.
                val centerY = it.percentY * screenSize.y / 100f + (keyHeight / 2f)
                val keyP = android.graphics.Point(keyWidth.toInt(), keyHeight.toInt())
                val p = PointF(centerX + keyWidth / 2f, centerY)
                val view = factory.createKey(
                    MobileKeyData(
                        it.name,
                        p,
                        layout,
                        "remote_stick_v3_key",
                        keyP
                    )
                )
                val p1 = it.toKeyPosition()
                // The search position comes from toKeyPosition, not from the pixel centre used to
                // place the view.
                searchMaps[it.name] = SceneSearchItem(p1, view)
            }
        }
        // After new keys exist, a point left by a removed focused key can be refocused.
        this.applyPendingFocus()
    }

    fun loadScene(layout: FrameLayout?, screenSize: Point, scene: SceneConfig) {
        this.cleanScene(layout)
        Logger2.logArgs("RsDragV3", "loadScene", scene.data, scene.scene, layout)
        // Returns with empty state when the scene has no data, there is no layout or there is no
        // delegate.
        scene.data ?: return
        layout ?: return
        val factory = MobileInputHandlerImpl.getDelegate(layout) ?: return
        scene.data?.forEach {
            val x = it.x * screenSize.x / 100f
            val y = it.y * screenSize.y / 100f
            val view = factory.createKey(
                MobileKeyData(
                    it.name,
                    PointF(x, y),
                    layout,
                    "remote_stick_v3_key"
                )
            )
            // Entries without a name still get a view but are never searchable or focusable.
            it.name?.let { k ->
                val item = SceneSearchItem(it, view)
                this.searchMaps[k] = item
                if (scene.start == k) {
                    focusItem = item
                    view.isSelected = true
                }
            }
        }
        Logger2.logArgs("RsDragV3", "loadScene finish", scene.data, scene.scene, scene.data?.size)
    }


    /**
     * 移动选择焦点将在方向键按下时调用,并将焦点转移到指定位置的操作点位上
     * 由调用位选择是否需要处理按下的操作
     * @param keyCode 当前操作收到的键位
     * @return true 返回成功，已经将聚焦移动到指定节点，false 未移动焦点
     */
    fun nextFocus(keyCode: Int): Boolean {
        // 默认选中列表里面的第一个
        if (focusItem == null) {
            // With no focus, falls back to the first value of the HashMap, whose order is not
            // insertion order. That item is kept as focus even when no move follows and its view
            // is not marked selected.
            focusItem = searchMaps.values.firstOrNull()
        }
        val current = focusItem ?: return false
        // Returns false when the map is empty or no item lies in that direction.
        val target = findInDirection(keyCode, current, searchMaps.values) ?: return false
        focusItem?.view?.isSelected = false
        target.view?.isSelected = true
        focusItem = target
        return true
    }
}
