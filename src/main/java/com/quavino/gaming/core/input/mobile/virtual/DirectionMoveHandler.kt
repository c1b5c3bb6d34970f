/*
 * Turns left-stick axis values into one virtual touch under the id "direction_move". The first
 * sample off centre presses down near a configured origin. Later samples drag the touch to a point
 * proportional to the stick deflection, and a centred sample lifts it. config must run first:
 * until it does, enabled is false and handleLeftGamePad returns false without sending anything.
 * touchDown and currentPos are shared with free, so free can lift the touch at the last point that
 * was reported.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.graphics.PointF
import com.quavino.gaming.api.NApi
import com.quavino.gaming.hex.GestureConfig2
import com.zy16163.cloudphone.core.Logger2
import kotlin.math.abs

// 移动摇杆游戏管理
class DirectionMoveHandler(private val virtualCmdSender: VirtualCmdSender) {
    private var enabled = false
    private var touchDown = false
    /**
     * Pixel distance for a full deflection (axis value 1.0), derived from screen height in config.
     */
    private var moveScale = 0.0f
    private val originPos = PointF(0f, 0f)
    private val currentPos = PointF(0f, 0f)
    /**
     * Maps a direction code to one unscaled pixel offset, which is added straight to originPos for
     * the first press.
     */
    private var directionOffsets: MutableMap<Int, Int> = mutableMapOf()
    /**
     * Returns null when no offsets are configured; the caller then treats that as a zero offset on
     * both axes.
     */
    private fun computeKeyOffset(x: Float, y: Float): Point? {
        if (directionOffsets.isEmpty()) {
            return null
        }
        // 按方向取 'D'/'A'/'S'/'W' 的字符码，无方向时为空格
        val offsetKeyX = if (x > 0f) {
            68
        } else if (x < 0f) {
            65
        } else {
            32
        }

        val offsetKeyY = if (y > 0f) {
            83
        } else if (y < 0f) {
            87
        } else {
            32
        }
        // A direction with no entry contributes 0 on its axis, so a purely horizontal push gets no
        // vertical offset unless the no-direction code has an entry.
        val offsetX = directionOffsets[offsetKeyX] ?: 0
        val offsetY = directionOffsets[offsetKeyY] ?: 0
        return Point(offsetX, offsetY)
    }

    /**
     * A null enable disables the handler. A null gestureConfig leaves the earlier scale, origin
     * and offsets in place.
     */
    fun config(enable: Boolean?, gestureConfig: GestureConfig2?, screenSize: Point) {
        this.enabled = enable ?: false
        if (gestureConfig != null) {
            // 移动距离初始化
            this.moveScale = gestureConfig.moveLongTotal * screenSize.y / 100.0f
            // Config values are percentages of the screen: posOriX 50 on a 1920-wide screen gives
            // x = 960.
            this.originPos.x = gestureConfig.posOriX * screenSize.x / 100.0f
            this.originPos.y = gestureConfig.posOriY * screenSize.y / 100.0f
            gestureConfig.posOriOffset?.let { mapOffset ->
                for ((direction, offset) in mapOffset) {
                    // Each entry is reduced to one number: offsetY when offsetX is 0, otherwise
                    // offsetX.
                    directionOffsets[direction] = if (offset.offsetX == 0) {
                        offset.offsetY
                    } else {
                        offset.offsetX
                    }
                }
            }
        }
    }

    /**
     * Sends touch up only if a touch is down, but always clears the flag, so the next deflection
     * starts with a fresh press.
     */
    fun free() {
        if (touchDown) {
            virtualCmdSender.sendTouchUp("direction_move", currentPos.x, currentPos.y)
        }
        touchDown = false
    }

    fun handleLeftGamePad(originX: Float, originY: Float): Boolean {
        if (!enabled) {
            return false
        }
        // Dead zone: magnitudes below 0.05 count as centred, so stick noise near rest neither
        // starts nor keeps a touch.
        val realX = if (abs(originX) < 0.05f) 0f else originX
        val realY = if (abs(originY) < 0.05f) 0f else originY

        if (NApi.getIns().IS_DEV) {
            Logger2.info("handleLeftGamePad: $originX, $originY -> $realX,$realY")
        }

        if (abs(realX) > 0.0f || abs(realY) > 0.0f) {
            // Position is absolute, not accumulated: with moveScale 108 and realX 0.5 the touch
            // sits 54 px right of origin for as long as the stick stays there.
            val moveX: Float = realX * moveScale
            val moveY: Float = realY * moveScale
            // The first non-centred sample only presses down at origin plus the key offset, and
            // currentPos records that point; movement starts from the next sample.
            if (!touchDown) {
                touchDown = true
                val offsetPos = computeKeyOffset(realX, realY)
                currentPos.x = originPos.x + (offsetPos?.x ?: 0)
                currentPos.y = originPos.y + (offsetPos?.y ?: 0)
                virtualCmdSender.sendTouchDown(
                    "direction_move",
                    currentPos.x,
                    currentPos.y
                )
            } else {
                currentPos.x = originPos.x + moveX
                currentPos.y = originPos.y + moveY
                virtualCmdSender.sendTouchMove("direction_move", currentPos.x, currentPos.y)
            }
            return true
        } else {
            // A centred sample with no touch down returns false, so the event is reported as
            // unhandled.
            if (touchDown) {
                virtualCmdSender.sendTouchUp("direction_move", currentPos.x, currentPos.y)
                touchDown = false
                return true
            }
        }
        return false
    }

}
